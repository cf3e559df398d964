package com.android.jyc.privatemsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.jyc.privatemsg.activity.MainActivity;
import com.android.jyc.privatemsg.activity.MsgActivity;
import com.android.jyc.privatemsg.bean.MsgBean;
import com.android.jyc.privatemsg.util.DBUtil;
import com.android.jyc.privatemsg.view.EmojiTextView;
import com.ixsanor.android.privatemsg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The conversation screens: open, send, emoji, draft, delete, call. */
@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {

	@Test
	public void rowOpensTheConversationPagedBy30AndMarksItRead() {
		Context app = Run.readyPhone();
		for (int i = 0; i < 45; i++) Run.store(app, "13800000001", "message " + i, 2);
		MainActivity main = Run.start(MainActivity.class, new Intent(app, MainActivity.class));
		ListView rows = (ListView) main.findViewById(R.id.lv_main);
		Run.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		rows.performItemClick(null, 0, 0);
		MsgActivity msg = (MsgActivity) Run.next(main);
		ListView lv = (ListView) msg.findViewById(R.id.lv_msg_talk);
		Run.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 30);
		assertTrue(Run.rows(lv).contains("message 44"));
		msg.onScroll(lv, 0, 10, 30);
		msg.onScrollStateChanged(lv, 0);
		msg.onScrollStateChanged(lv, 0); // a second scroll event before the page is read
		Run.idleUntil(() -> lv.getAdapter().getCount() >= 45 && !msg.isWaitForData);
		Run.idle();
		assertEquals(45, lv.getAdapter().getCount());
		assertEquals("message 0", text(lv, 0));

		List<MsgBean> list = new DBUtil(app).getAllMsg(0);
		assertEquals(1, list.get(0).getHasRead());
	}

	@Test
	public void sendStoresAndSendsAFailureMarksItRedAndLongPressCopiesOrResends() throws Exception {
		Context app = Run.readyPhone();
		Run.addContact("Carla Reyes", "13800000001", "com.android.contacts");
		Run.store(app, "13800000001", "dinner?", 2);
		MsgActivity msg = open(app, "13800000001");
		EditText et = (EditText) msg.findViewById(R.id.et_msg_msg);
		View send = msg.findViewById(R.id.fl_msg_send);
		assertFalse(send.isClickable());
		et.setText("hello there");
		assertTrue(send.isClickable());
		send.performClick();
		Run.idle();
		assertEquals("", et.getText().toString());
		assertEquals("hello there", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals("13800000001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("hello there", new DBUtil(app).getMsgList("13800000001", 0, false, 0, null).get(1).getContent());

		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
				.send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		Run.idle();
		ListView lv = (ListView) msg.findViewById(R.id.lv_msg_talk);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals(app.getResources().getColor(R.color.red_2),
				((TextView) row.findViewById(R.id.tv_msgitem_send_content)).getCurrentTextColor());
		assertEquals(1, new DBUtil(app).getMsgList("13800000001", 0, false, 0, null).get(1).sendFail);

		row.findViewById(R.id.rl_msgitem_send).performLongClick();
		Run.idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0);
		assertEquals("hello there", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		row.findViewById(R.id.rl_msgitem_send).performLongClick();
		Run.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Run.idle();
		assertEquals(3, new DBUtil(app).getMsgList("13800000001", 0, false, 0, null).size());
		assertEquals(3, lv.getAdapter().getCount());
	}

	@Test
	public void longTextIsSentInPartsAndALaterFailureMarksItsOwnRow() throws Exception {
		Context app = Run.readyPhone();
		ActivityController<MsgActivity> screen = Robolectric.buildActivity(MsgActivity.class, smsto(app, "13800000001")).setup();
		MsgActivity msg = screen.get();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 40; i++) text.append("word").append(i).append(' ');
		((EditText) msg.findViewById(R.id.et_msg_msg)).setText(text);
		msg.findViewById(R.id.fl_msg_send).performClick();
		Run.idle();
		String last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		assertTrue(last.length() < text.length() && text.toString().endsWith(last));
		assertEquals(text.toString(), new DBUtil(app).getMsgList("13800000001", 0, false, 0, null).get(0).getContent());
		// each part's result arrives, then the screen goes off and on
		for (int part = 0; part < SmsManager.getDefault().divideMessage(text.toString()).size(); part++)
			shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(app, -1, null);
		screen.pause().resume();
		((EditText) msg.findViewById(R.id.et_msg_msg)).setText("short");
		msg.findViewById(R.id.fl_msg_send).performClick();
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
				.send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		Run.idle();
		assertEquals(1, ShadowToast.shownToastCount()); // the result is taken once, however often the screen resumed
		ListView lv = (ListView) msg.findViewById(R.id.lv_msg_talk);
		assertEquals(app.getResources().getColor(R.color.red_2), ((TextView) lv.getAdapter().getView(1, null, lv)
				.findViewById(R.id.tv_msgitem_send_content)).getCurrentTextColor());
		List<MsgBean> stored = new DBUtil(app).getMsgList("13800000001", 0, false, 0, null);
		assertEquals(0, stored.get(0).sendFail);
		assertEquals(1, stored.get(1).sendFail);
	}

	@Test
	public void emojiPanelInsertsASignShownAsItsImage() {
		Context app = Run.readyPhone();
		Run.store(app, "13800000001", "hi O:-) and :-):-)", 2);
		MsgActivity msg = open(app, "13800000001");
		GridView grid = (GridView) msg.findViewById(R.id.gv_msg_emoji);
		msg.findViewById(R.id.ib_msg_emoji).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, grid.getAdapter().getItemId(5));
		EditText et = (EditText) msg.findViewById(R.id.et_msg_msg);
		assertEquals(":-)", et.getText().toString());
		assertEquals(1, et.getText().getSpans(0, 3, ImageSpan.class).length);
		Run.idleUntil(() -> grid.getVisibility() == View.GONE);

		ListView lv = (ListView) msg.findViewById(R.id.lv_msg_talk);
		TextView bubble = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_msgitem_receive_content);
		assertEquals(3, ((Spanned) bubble.getText()).getSpans(0, bubble.length(), ImageSpan.class).length);
	}

	@Test
	public void emojiSignsAreFoundRepeatedAndAdjacent() {
		EmojiTextView tv = new EmojiTextView(Run.readyPhone());
		tv.setImgText("<3<3 x <3;-)");
		Spanned text = (Spanned) tv.getText();
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(4, spans.length);
		assertEquals("<3<3 x <3;-)", text.toString());
		tv.setImgText("no signs here");
		assertEquals(0, ((Spanned) tv.getText()).getSpans(0, 13, ImageSpan.class).length);
	}

	@Test
	public void draftIsKeptPerNumber() {
		Context app = Run.readyPhone();
		ActivityController<MsgActivity> first = Robolectric.buildActivity(MsgActivity.class, smsto(app, "13800000001")).setup();
		((EditText) first.get().findViewById(R.id.et_msg_msg)).setText("half written");
		first.pause().stop();
		MsgActivity other = open(app, "13900000002");
		assertEquals("", ((EditText) other.findViewById(R.id.et_msg_msg)).getText().toString());
		first.destroy(); // the older screen goes while the newer one is shown
		((EditText) other.findViewById(R.id.et_msg_msg)).setText("to the newer one");
		other.findViewById(R.id.fl_msg_send).performClick();
		assertEquals("13900000002", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		MsgActivity again = open(app, "13800000001");
		assertEquals("half written", ((EditText) again.findViewById(R.id.et_msg_msg)).getText().toString());
	}

	@Test
	public void selectionModeDeletesTheChosenConversations() {
		Context app = Run.readyPhone();
		Run.store(app, "13800000001", "keep me", 2);
		Run.store(app, "13900000002", "delete me", 2);
		MainActivity main = Run.start(MainActivity.class, new Intent(app, MainActivity.class));
		ListView lv = (ListView) main.findViewById(R.id.lv_main);
		Run.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		ListAdapter rows = lv.getAdapter();
		int target = ((com.android.jyc.privatemsg.adapter.MainMsgAdapter) rows).list.get(0).getPhone().equals("13900000002") ? 0 : 1;
		lv.setItemChecked(target, true);
		Run.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_del).getVisibility());
		TextView count = (TextView) main.getWindow().getDecorView().findViewById(R.id.selected_conv_count);
		assertEquals("1", count.getText().toString());
		main.findViewById(R.id.ib_action_mode_del).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Run.idleUntil(() -> lv.getAdapter().getCount() == 1);
		List<MsgBean> left = new DBUtil(app).getAllMsg(0);
		assertEquals(1, left.size());
		assertEquals("keep me", left.get(0).getContent());
	}

	@Test
	public void menuCallsTheConversationsNumber() {
		Context app = Run.readyPhone();
		MsgActivity msg = open(app, "13800000001");
		shadowOf(msg).clickMenuItem(R.id.action_msg_callphone);
		Intent call = shadowOf(msg).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
	}

	@Test
	public void pagesTakeTheLast30ThenTheOlderRest() {
		Context app = Run.readyPhone();
		DBUtil db = new DBUtil(app);
		for (int i = 0; i < 35; i++) Run.store(app, "13800000001", "m" + i, 2);
		List<MsgBean> last = db.getMsgList("13800000001", 0, false, 0, null);
		assertEquals(30, last.size());
		assertEquals("m5", last.get(0).getContent());
		List<MsgBean> older = db.getMsgList("13800000001", 30, false, 0, null);
		assertEquals(5, older.size());
		assertEquals("m4", older.get(4).getContent());
		assertEquals(35, db.getMsgList("13800000001", -1, true, 0, null).size());
	}

	static MsgActivity open(Context app, String number) {
		MsgActivity msg = Run.start(MsgActivity.class, smsto(app, number));
		Run.idleUntil(() -> ((ListView) msg.findViewById(R.id.lv_msg_talk)).getAdapter() != null);
		return msg;
	}

	static Intent smsto(Context app, String number) {
		return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)).setClass(app, MsgActivity.class);
	}

	static String text(ListView lv, int position) {
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(R.id.tv_msgitem_receive_content)).getText().toString();
	}
}
