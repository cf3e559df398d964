package com.android.jyc.privatemsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.android.jyc.privatemsg.activity.ChangeAvatarActivity;
import com.android.jyc.privatemsg.activity.MsgActivity;
import com.android.jyc.privatemsg.bean.ContactsBean;
import com.android.jyc.privatemsg.util.DBUtil;
import com.android.jyc.privatemsg.util.Utils;
import com.ixsanor.android.privatemsg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The private conversation and changing avatars. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

	@Test
	public void privateConversationKeepsItsMessagesApart() {
		Context app = Run.readyPhone();
		ReceiveTest.addPrivate(app, "Secret", "13800000001");
		ReceiveTest.deliver(app, "13800000001", "private hello");
		MsgActivity msg = openPrivate(app);
		ListView lv = (ListView) msg.findViewById(R.id.lv_msg_talk);
		Run.idleUntil(() -> Run.rows(lv).contains("private hello"));
		((EditText) msg.findViewById(R.id.et_msg_msg)).setText("private answer");
		msg.findViewById(R.id.fl_msg_send).performClick();
		Run.idle();
		assertEquals(2, new DBUtil(app).getMsgList("13800000001", 0, false, 1, null).size());
		assertEquals(0, new DBUtil(app).getMsgList("13800000001", 0, false, 0, null).size());
		assertEquals(0, new DBUtil(app).getAllMsg(0).size());
		assertEquals("private answer", new DBUtil(app).getAllMsg(1).get(0).getContent());
	}

	@Test
	public void galleryPictureBecomesTheContactsAndOnesOwnAvatar() throws Exception {
		Context app = Run.readyPhone();
		ReceiveTest.addPrivate(app, "Secret", "13800000001");
		ReceiveTest.deliver(app, "13800000001", "private hello");
		MsgActivity msg = openPrivate(app);
		ListView lv = (ListView) msg.findViewById(R.id.lv_msg_talk);
		Run.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_avatar_talk_left).performClick();
		ChangeAvatarActivity change = (ChangeAvatarActivity) Run.next(msg);
		pickFromGallery(change, true);
		ContactsBean you = new DBUtil(app).getPrivateContact(0L, "13800000001");
		assertNotNull(you.getPhotoPath());
		assertTrue(new File(you.getPhotoPath()).length() > 0);
		assertEquals(you.getPhotoPath(), new DBUtil(app).getPrivateContacts().get(0).getPhotoPath());

		assertNull(Utils.getMyAvatarPath(app));
		((EditText) msg.findViewById(R.id.et_msg_msg)).setText("mine");
		msg.findViewById(R.id.fl_msg_send).performClick();
		Run.idle();
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_avatar_talk_right).performClick();
		ChangeAvatarActivity mine = (ChangeAvatarActivity) Run.next(msg);
		pickFromGallery(mine, false);
		assertNull(Utils.getMyAvatarPath(app));
		pickFromGallery(mine, true);
		assertNotNull(Utils.getMyAvatarPath(app));
		assertTrue(new File(Utils.getMyAvatarPath(app)).length() > 0);
	}

	static MsgActivity openPrivate(Context app) {
		List<ContactsBean> contacts = new DBUtil(app).getPrivateContacts();
		Intent intent = new Intent(app, MsgActivity.class).putExtra("user", contacts.get(0))
				.putExtra("name", "Secret").putExtra("phoneNum", "13800000001").putExtra("private_mode", true);
		return Run.start(MsgActivity.class, intent);
	}

	/** Answers the gallery request as the gallery would, or cancels it. */
	static void pickFromGallery(Activity change, boolean pick) throws Exception {
		change.findViewById(R.id.ll_take_gallery).performClick();
		Intent request = shadowOf(change).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		File picture = File.createTempFile("picture", ".png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(change).receiveResult(request, pick ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
				pick ? new Intent().setData(Uri.fromFile(picture)) : null);
	}
}
