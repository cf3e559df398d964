package com.android.jyc.privatemsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.jyc.privatemsg.activity.GuideActivity;
import com.android.jyc.privatemsg.activity.MainActivity;
import com.android.jyc.privatemsg.activity.UpgradeActivity;
import com.android.jyc.privatemsg.adapter.MainMsgAdapter;
import com.android.jyc.privatemsg.util.DBUtil;
import com.ixsanor.android.privatemsg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** First run, database upgrade and the conversation list. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Test
	public void guideLeadsToMainOnceAndIsNotShownAgain() {
		Context app = Run.freshPhone();
		Activity main = Run.start(MainActivity.class, new Intent(app, MainActivity.class));
		assertTrue(main.isFinishing());
		Activity guide = Run.next(main);
		assertTrue(guide instanceof GuideActivity);
		View prev = guide.findViewById(R.id.btn_guide_prev_button);
		TextView next = (TextView) guide.findViewById(R.id.btn_guide_next_button);
		assertEquals(View.GONE, prev.getVisibility());
		for (int page = 1; page <= 3; page++) {
			next.performClick();
		}
		assertEquals(View.VISIBLE, prev.getVisibility());
		assertEquals("Start", next.getText().toString());
		assertTrue(Run.screen(guide).contains("Set as default"));
		prev.performClick();
		assertEquals("Next >", next.getText().toString());
		next.performClick();
		next.performClick();
		assertTrue(guide.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		Activity again = Run.start(MainActivity.class, new Intent(app, MainActivity.class));
		Intent upgrade = shadowOf(again).getNextStartedActivity();
		assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
	}

	@Test
	public void oldDatabaseIsUpgradedThenTheListShows() {
		Context app = Run.freshPhone();
		com.android.jyc.privatemsg.util.SpfUtils.getInstance(app).putBooleanValueForSetting("show_guide", false);
		Activity main = Run.start(MainActivity.class, new Intent(app, MainActivity.class));
		Activity upgrade = Run.next(main);
		assertTrue(upgrade instanceof UpgradeActivity);
		Run.idleUntil(upgrade::isFinishing);
		assertTrue(Run.screen(upgrade).contains("Done"));
		Activity list = Run.next(upgrade);
		assertTrue(list instanceof MainActivity);
		assertFalse(list.isFinishing());
	}

	@Test
	public void listShowsStoredConversationsOrItsEmptyText() {
		Context app = Run.readyPhone();
		Activity empty = Run.start(MainActivity.class, new Intent(app, MainActivity.class));
		Run.idleUntil(() -> Run.screen(empty).contains("No messages"));

		Run.addContact("Alice", "13800000001", "com.android.contacts");
		Run.store(app, "13800000001", "hello from Alice", 2);
		Run.store(app, "13900000002", "who is this", 1);
		Activity main = Run.start(MainActivity.class, new Intent(app, MainActivity.class));
		ListView lv = (ListView) main.findViewById(R.id.lv_main);
		View bar = main.findViewById(R.id.ll_main_setdef);
		// another app is the default SMS app: the bar shows below the rows
		Run.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2
				&& bar.getVisibility() == View.VISIBLE && lv.getChildCount() == 2);
		assertTrue(lv.getHeight() > 0);
		assertTrue(bar.getTop() >= lv.getBottom());
		String screen = Run.screen(main);
		assertTrue(screen, screen.contains("Alice") && screen.contains("hello from Alice"));
		assertTrue(screen, screen.contains("13900000002") && screen.contains("who is this"));
		assertFalse(screen.contains("No messages"));
		MainMsgAdapter adapter = (MainMsgAdapter) lv.getAdapter();
		int unread = adapter.list.get(0).getHasRead() == 0 ? 0 : 1;
		Drawable unreadBg = lv.getChildAt(unread).findViewById(R.id.rl_main_item).getBackground();
		Drawable readBg = lv.getChildAt(1 - unread).findViewById(R.id.rl_main_item).getBackground();
		assertEquals(app.getResources().getColor(R.color.gray_5), ((ColorDrawable) readBg).getColor());
		assertFalse(unreadBg instanceof ColorDrawable);
	}
}
