/*
 * Exercises the private space under Robolectric: first password setup, login with the real and the
 * camouflage password, recovery through the security answer, the camouflage-password screen,
 * private contact management, auto-exit on return, and PrivateMsgListActivity. Most tests set up
 * state through DBUtil and SPUtil, drive the screens, then check both the screen and the stored
 * values, such as the MD5 of a password read back with getTextPwdInfo. The setPassword and fill
 * helpers at the end save a password record directly and type into a field.
 */
package com.android.jyc.privatemsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.jyc.privatemsg.activity.ContactsActivity;
import com.android.jyc.privatemsg.activity.FindPwdActivity;
import com.android.jyc.privatemsg.activity.LoginActivity;
import com.android.jyc.privatemsg.activity.MainActivity;
import com.android.jyc.privatemsg.activity.MsgActivity;
import com.android.jyc.privatemsg.activity.PretendedActivity;
import com.android.jyc.privatemsg.activity.PrvMainActivity;
import com.android.jyc.privatemsg.activity.PwdSettingActivity;
import com.android.jyc.privatemsg.activity.SetCamouflageActivity;
import com.android.jyc.privatemsg.bean.ContactsBean;
import com.android.jyc.privatemsg.bean.MsgBean;
import com.android.jyc.privatemsg.bean.PwdTextBean;
import com.android.jyc.privatemsg.bean.SettingBean;
import com.android.jyc.privatemsg.util.DBUtil;
import com.android.jyc.privatemsg.util.MD5;
import com.android.jyc.privatemsg.util.SPUtil;
import com.ixsanor.android.privatemsg.PrivateMsgListActivity;
import com.ixsanor.android.privatemsg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The private space: password setup, login, password recovery, camouflage password, private
 * contacts, auto-exit, PrivateMsgListActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateSpaceTest {

	@Test
	public void firstVisitSetsThePassword() {
		Context app = Run.readyPhone();
		MainActivity main = Run.start(MainActivity.class, new Intent(app, MainActivity.class));
		shadowOf(main).clickMenuItem(R.id.action_main_beans);
		// With no password saved, the login screen finishes itself at once and passes on to the
		// setup screen.
		Activity login = Run.next(main);
		assertTrue(login instanceof LoginActivity);
		assertTrue(login.isFinishing());
		PwdSettingActivity setting = (PwdSettingActivity) Run.next(login);
		fill(setting, R.id.et_pwdsetting_q, "pet?");
		fill(setting, R.id.et_pwdsetting_w, "rex");
		// Saving is refused while the password is empty, even with question and answer filled.
		shadowOf(setting).clickMenuItem(R.id.action_pwdsetting_save);
		assertEquals("Please enter the password", ShadowToast.getTextOfLatestToast());
		fill(setting, R.id.et_pwdsetting_pwd, "1234");
		fill(setting, R.id.et_pwdsetting_repwd, "4321");
		shadowOf(setting).clickMenuItem(R.id.action_pwdsetting_save);
		assertEquals("The two passwords differ", ShadowToast.getTextOfLatestToast());
		fill(setting, R.id.et_pwdsetting_repwd, "1234");
		shadowOf(setting).clickMenuItem(R.id.action_pwdsetting_save);
		// A matching pair returns to the main list and stores the password as its MD5 hash, not as
		// the typed text.
		assertTrue(Run.next(setting) instanceof MainActivity);
		assertEquals(MD5.Md5("1234"), new DBUtil(app).getTextPwdInfo().getPwd());
	}

	@Test
	public void loginOpensThePrivateListRefusesAWrongPasswordAndCamouflages() {
		Context app = Run.readyPhone();
		setPassword(app, "1234", "pet?", "rex");
		// "0000" is kept as a second, camouflage password alongside the real one.
		new DBUtil(app).savePretendedTextPwd("0000");
		ReceiveTest.addPrivate(app, "Secret", "13800000001");
		ReceiveTest.deliver(app, "13800000001", "for your eyes");
		LoginActivity login = Run.start(LoginActivity.class, new Intent(app, LoginActivity.class));
		assertFalse(login.isFinishing());
		fill(login, R.id.et_login_password, "9999");
		login.findViewById(R.id.btn_login_ok).performClick();
		Run.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// A wrong password only raises a toast; the login form stays visible and the activity does
		// not finish.
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
		fill(login, R.id.et_login_password, "1234");
		login.findViewById(R.id.btn_login_ok).performClick();
		// The real password finishes the login screen and opens the private list, which holds the
		// message delivered to the private contact.
		Run.idleUntil(login::isFinishing);
		Activity prv = Run.next(login);
		assertTrue(prv instanceof PrvMainActivity);
		ListView lv = (ListView) prv.findViewById(R.id.lv_main);
		Run.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertTrue(Run.rows(lv).contains("for your eyes"));

		// A fresh login screen is needed because the first one has finished.
		LoginActivity again = Run.start(LoginActivity.class, new Intent(app, LoginActivity.class));
		fill(again, R.id.et_login_password, "0000");
		again.findViewById(R.id.btn_login_ok).performClick();
		Run.idleUntil(again::isFinishing);
		Activity fake = Run.next(again);
		// The camouflage password opens a decoy screen instead of the private list.
		assertTrue(fake instanceof PretendedActivity);
		ProgressBar pb = (ProgressBar) fake.findViewById(R.id.pb_pretended);
		TextView status = (TextView) fake.findViewById(R.id.tv_pretended_text);
		// A bar past 2 shows the decoy's progress is running before its final state is awaited.
		Run.idleUntil(() -> pb.getProgress() > 2);
		Run.idleUntil(() -> status.getText().toString().equals("error:0x01001z")); // after a minute
		// At the end the decoy reports its progress text as "100".
		assertEquals("100", ((TextView) fake.findViewById(R.id.tv_pretended_progress)).getText().toString());
	}

	@Test
	public void forgottenPasswordIsResetWithTheAnswer() {
		Context app = Run.readyPhone();
		FindPwdActivity none = Run.start(FindPwdActivity.class, new Intent(app, FindPwdActivity.class));
		// With no password record at all, any answer is refused with the same toast as a wrong
		// one.
		none.findViewById(R.id.btn_reset_pwd_ok).performClick(); // no password yet
		assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
		PwdSettingActivity setting = Run.start(PwdSettingActivity.class, new Intent(app, PwdSettingActivity.class));
		fill(setting, R.id.et_pwdsetting_q, "pet?");
		// The apostrophe carries a quote character through saving and comparing the answer.
		fill(setting, R.id.et_pwdsetting_w, "O'Brien");
		fill(setting, R.id.et_pwdsetting_pwd, "1234");
		fill(setting, R.id.et_pwdsetting_repwd, "1234");
		shadowOf(setting).clickMenuItem(R.id.action_pwdsetting_save);
		FindPwdActivity find = Run.start(FindPwdActivity.class, new Intent(app, FindPwdActivity.class));
		// The saved question is shown on the recovery screen.
		assertTrue(Run.screen(find).contains("pet?"));
		fill(find, R.id.et_reset_pwd_a, "max");
		find.findViewById(R.id.btn_reset_pwd_ok).performClick();
		assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
		// A wrong answer keeps the new-password panel hidden.
		assertEquals(View.GONE, find.findViewById(R.id.ll_reset_pwd_new).getVisibility());
		fill(find, R.id.et_reset_pwd_a, "O'Brien");
		find.findViewById(R.id.btn_reset_pwd_ok).performClick();
		assertEquals(View.VISIBLE, find.findViewById(R.id.ll_reset_pwd_new).getVisibility());
		fill(find, R.id.et_reset_pwd_new, "5678");
		fill(find, R.id.et_reset_pwd_new_re, "5678");
		find.findViewById(R.id.btn_reset_newpwd_ok).performClick();
		// A matching new pair replaces the stored hash and closes the screen.
		assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
		assertTrue(find.isFinishing());
		assertEquals(MD5.Md5("5678"), new DBUtil(app).getTextPwdInfo().getPwd());
	}

	@Test
	public void camouflagePasswordIsSavedFromThePasswordScreen() {
		Context app = Run.readyPhone();
		PwdSettingActivity setting = Run.start(PwdSettingActivity.class, new Intent(app, PwdSettingActivity.class));
		// The camouflage screen is reached from the password screen before any real password
		// exists.
		setting.findViewById(R.id.ll_pwdsetting_pretended).performClick();
		SetCamouflageActivity camo = (SetCamouflageActivity) Run.next(setting);
		shadowOf(camo).clickMenuItem(R.id.action_save_pretended);
		// An empty camouflage password is refused, then a mismatched pair.
		assertEquals("Please enter the camouflage password", ShadowToast.getTextOfLatestToast());
		fill(camo, R.id.et_setting_pretended_pwd, "0000");
		fill(camo, R.id.et_setting_repretended_pwd, "0001");
		shadowOf(camo).clickMenuItem(R.id.action_save_pretended);
		assertEquals("The two passwords differ", ShadowToast.getTextOfLatestToast());
		fill(camo, R.id.et_setting_repretended_pwd, "0000");
		shadowOf(camo).clickMenuItem(R.id.action_save_pretended);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertTrue(camo.isFinishing());
		// Saving the real password afterwards leaves the camouflage one in place, and it reads
		// back as typed, unhashed.
		setPassword(app, "1234", "q", "a");
		assertEquals("0000", new DBUtil(app).getTextPwdInfo().getFalse_pwd());
	}

	@Test
	public void privateContactsAreListedFlippedMessagedEditedAndDeleted() {
		Context app = Run.readyPhone();
		PrvMainActivity prv = Run.start(PrvMainActivity.class, new Intent(app, PrvMainActivity.class));
		shadowOf(prv).clickMenuItem(R.id.action_main_constact);
		Activity empty = Run.next(prv);
		assertTrue(empty instanceof ContactsActivity);
		// With no contacts, the screen shows its empty-state text.
		Run.idleUntil(() -> Run.screen(empty).contains("No private contacts yet"));
		ReceiveTest.addPrivate(app, "Secret", "13800000001");
		ReceiveTest.addPrivate(app, "Other", "13900000002");
		ReceiveTest.deliver(app, "13800000001", "private one");
		ReceiveTest.deliver(app, "13900000002", "private two");
		// A new instance is started so that it loads the two contacts added after the first screen
		// was built.
		ContactsActivity contacts = Run.start(ContactsActivity.class, new Intent(app, ContactsActivity.class));
		ListView lv = (ListView) contacts.findViewById(R.id.lv_constact);
		Run.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// Row order is not assumed: the index of Secret's row comes from where its name appears in
		// the rows text.
		int secret = Run.rows(lv).indexOf("Secret") < Run.rows(lv).indexOf("Other") ? 0 : 1;
		// Child views exist only after layout, so the row is fetched once both are attached.
		Run.idleUntil(() -> lv.getChildCount() == 2);
		View row = lv.getChildAt(secret);
		// Tapping the row reveals its action panel, whose message button opens that contact's
		// conversation.
		row.findViewById(R.id.rl_contacts_item).performClick();
		Run.idleUntil(() -> row.findViewById(R.id.ll_contacts_contact).getVisibility() == View.VISIBLE);
		row.findViewById(R.id.ib_contacts_msg).performClick();
		MsgActivity msg = (MsgActivity) Run.next(contacts);
		ListView talk = (ListView) msg.findViewById(R.id.lv_msg_talk);
		Run.idleUntil(() -> talk.getAdapter() != null && Run.rows(talk).contains("private one"));

		// A long press offers a list of actions, and item 0 edits the contact.
		row.findViewById(R.id.rl_contacts_item).performLongClick();
		Run.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.et_editcontacts_name)).setText("");
		// An emptied name is refused.
		edit.findViewById(R.id.btn_editconteats_ok).performClick();
		assertEquals("Please fill in both fields", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.et_editcontacts_name)).setText("Renamed");
		edit.findViewById(R.id.btn_editconteats_ok).performClick();
		// The new name shows in the list after saving.
		Run.idleUntil(() -> Run.rows(lv).contains("Renamed"));

		row.findViewById(R.id.rl_contacts_item).performLongClick();
		Run.idle();
		// Item 1 deletes. Ticking the box before confirming writes the contact's messages out to
		// the phone, so "private one" appears in the SMS store.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Dialog del = ShadowDialog.getLatestDialog();
		del.findViewById(R.id.cb_dlg_delcontact).performClick();
		del.findViewById(R.id.btn_delconteats_ok).performClick();
		Run.idleUntil(() -> lv.getAdapter().getCount() == 1);
		assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
		Cursor phone = app.getContentResolver().query(Uri.parse("content://sms/"), new String[] { "body" }, null, null, null);
		assertEquals(1, phone.getCount());
		phone.moveToFirst();
		assertEquals("private one", phone.getString(0));

		// After the deletion the old row view may not match the data, so the remaining row's view
		// is built fresh from the adapter.
		View other = lv.getAdapter().getView(0, null, lv);
		other.findViewById(R.id.rl_contacts_item).performLongClick();
		Run.idle();
		// Deleted without ticking the box: the contact and its messages leave the app, and nothing
		// is added to the phone.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delconteats_ok).performClick();
		Run.idleUntil(() -> lv.getAdapter().getCount() == 0);
		assertEquals(0, new DBUtil(app).getPrivateContacts().size());
		assertEquals(1, app.getContentResolver().query(Uri.parse("content://sms/"), null, null, null, null).getCount());
		assertEquals(0, new DBUtil(app).getMsgList("13900000002", 0, false, 1, null).size());
	}

	@Test
	public void privateScreensCloseWhenReturnedToAfterTheAutoExitTime() throws Exception {
		Context app = Run.readyPhone();
		ActivityController<PrvMainActivity> prv = Robolectric.buildActivity(PrvMainActivity.class,
				new Intent(app, PrvMainActivity.class)).setup();
		// A stop and return under the default setting leaves the screen open.
		prv.pause().stop();
		prv.restart().start().resume();
		assertFalse(prv.get().isFinishing());
		ReceiveTest.addPrivate(app, "Secret", "13800000001");
		ContactsBean you = new DBUtil(app).getPrivateContacts().get(0);
		// MsgActivity in private mode is given the contact, its number and the private flag as
		// extras.
		ActivityController<MsgActivity> msg = Robolectric.buildActivity(MsgActivity.class,
				new Intent(app, MsgActivity.class).putExtra("user", you).putExtra("phoneNum", "13800000001")
						.putExtra("private_mode", true)).setup();
		SettingBean setting = SPUtil.getSetting(app);
		// An auto-exit time of zero is saved before both screens are stopped.
		setting.setAutoExit(0);
		SPUtil.SaveSetting(app, setting);
		prv.pause().stop();
		msg.pause().stop();
		// The sleep makes the time between stop and restart greater than zero, above the limit.
		Thread.sleep(5);
		// Both screens are finishing after restart alone, before start or resume run.
		prv.restart();
		msg.restart();
		assertTrue(prv.get().isFinishing());
		assertTrue(msg.get().isFinishing());
	}

	@Test
	public void privateListOpensWithItsMenu() {
		Context app = Run.readyPhone();
		Run.store(app, "13800000001", "listed here", 2);
		Activity list = Run.start(PrivateMsgListActivity.class, new Intent(app, PrivateMsgListActivity.class));
		// The list shows messages stored in the app.
		Run.idleUntil(() -> Run.screen(list).contains("listed here"));
		RoboMenu menu = new RoboMenu(list);
		// The options menu is inflated by hand to check that it holds the settings item.
		list.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.action_settings));
		assertNotNull(list.getActionBar());
	}

	@Test
	public void passwordAndAnswerAreStoredAsMd5AndAnOldPlainPasswordIsUpgraded() {
		Context app = Run.readyPhone();
		setPassword(app, "1234", "pet?", "rex");
		PwdTextBean stored = new DBUtil(app).getTextPwdInfo();
		// Compared against a fixed hex string instead of MD5.Md5, so this check does not depend on
		// the helper's own output.
		assertEquals("81dc9bdb52d04dc20036dbd8313ed055", stored.getPwd());
		// The answer is stored hashed, while the question stays as typed.
		assertEquals(MD5.Md5("rex"), stored.getFind_w());
		assertEquals("pet?", stored.getFind_q());
		new DBUtil(app).savePretendedTextPwd("0000");
		// The camouflage password is stored as typed.
		assertEquals("0000", new DBUtil(app).getTextPwdInfo().getFalse_pwd());

		// Writes plain text straight into tb_pwd, the form an older record would hold, so
		// upgradeDB has values to convert.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Run.DB.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("update tb_pwd set pwd = '4321', find_w = 'max'");
		db.close();
		new DBUtil(app).upgradeDB();
		LoginActivity login = Run.start(LoginActivity.class, new Intent(app, LoginActivity.class));
		// Logging in with the plain "4321" works only if the upgrade hashed the stored value.
		fill(login, R.id.et_login_password, "4321");
		login.findViewById(R.id.btn_login_ok).performClick();
		Run.idleUntil(login::isFinishing);
		assertTrue(Run.next(login) instanceof PrvMainActivity);
	}

	static void setPassword(Context app, String pwd, String q, String a) {
		// Saves the record through DBUtil without the setup screen; the fourth constructor
		// argument is null.
		new DBUtil(app).saveTextPwd(new PwdTextBean(pwd, q, a, null));
	}

	/**
	 * Sets the text of the EditText with the given id on the activity.
	 */
	static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
