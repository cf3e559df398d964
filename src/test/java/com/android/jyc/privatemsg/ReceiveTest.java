/*
 * Checks what happens when an SMS arrives, using only the app's public helpers and Robolectric's
 * shadows. `deliver` builds a GSM SMS-DELIVER PDU with `pdu` and sends it to `SmsReceiver` as an
 * ordered broadcast. The tests then read the app database through `DBUtil`, and the posted notices
 * through the shadowed `NotificationManager`. Settings saved with `SPUtil` before a delivery
 * change how it is stored or announced. Each test starts from `Run.readyPhone`, so no database or
 * setting carries over from an earlier test.
 */
package com.android.jyc.privatemsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.android.jyc.privatemsg.activity.LoginActivity;
import com.android.jyc.privatemsg.activity.MainActivity;
import com.android.jyc.privatemsg.activity.MsgActivity;
import com.android.jyc.privatemsg.activity.PrvMainActivity;
import com.android.jyc.privatemsg.activity.SetingsActivity;
import com.android.jyc.privatemsg.bean.ContactsBean;
import com.android.jyc.privatemsg.bean.MsgBean;
import com.android.jyc.privatemsg.bean.SettingBean;
import com.android.jyc.privatemsg.receiver.PMSGNotification;
import com.android.jyc.privatemsg.receiver.SmsReceiver;
import com.android.jyc.privatemsg.util.ContactUtil;
import com.android.jyc.privatemsg.util.DBUtil;
import com.android.jyc.privatemsg.util.SPUtil;
import com.ixsanor.android.privatemsg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

/** Receiving SMS and the app's notice. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {

	@Test
	public void privateContactsMessageIsStoredApartAndAnnouncedUnderTheAppsName() {
		Context app = Run.readyPhone();
		addPrivate(app, "Secret", "13800000001");
		// The private list is created, then paused and stopped, so it is off screen when the
		// message arrives; restarting it later must clear the notice.
		ActivityController<PrvMainActivity> prv = Robolectric.buildActivity(PrvMainActivity.class,
				new Intent(app, PrvMainActivity.class)).setup().pause().stop();
		SettingBean setting = SPUtil.getSetting(app);
		setting.setIcon(3);
		SPUtil.SaveSetting(app, setting);
		deliver(app, "+8613800000001", "meet at noon");
		List<MsgBean> stored = new DBUtil(app).getMsgList("13800000001", 0, false, 1, null);
		assertEquals("meet at noon", stored.get(0).getContent());
		// The normal store stays empty, so a private contact's message lands only in the private
		// store.
		assertEquals(0, new DBUtil(app).getAllMsg(0).size());
		Notification n = notification(app);
		// The title is the app's name rather than the sender's, and the icon follows the choice
		// saved above.
		assertEquals("Private Messages", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(SetingsActivity.iconBmpIds[3], n.icon);
		assertEquals(LoginActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		prv.restart();
		assertNull(notification(app));

		// The contact is stored without a plus and delivered with one, so matching must ignore the
		// country-prefix form.
		addPrivate(app, "Abroad", "15550000001");
		deliver(app, "+15550000001", "from abroad");
		assertEquals("from abroad", new DBUtil(app).getMsgList("15550000001", 0, false, 1, null).get(0).getContent());
	}

	@Test
	public void othersAreStoredAsNormalAndAnnouncedWithTheirNameUnlessTurnedOff() {
		Context app = Run.readyPhone();
		Run.addContact("Alice", "13800000001", "com.android.contacts");
		ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class)).setup().pause().stop();
		deliver(app, "13800000001", "hello");
		assertEquals("hello", new DBUtil(app).getAllMsg(0).get(0).getContent());
		Notification n = notification(app);
		assertEquals("Alice", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_ntf_msg_normal, n.icon);
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		list.restart();
		assertNull(notification(app));

		SettingBean setting = SPUtil.getSetting(app);
		setting.setHasRing(false);
		SPUtil.SaveSetting(app, setting);
		// This number is in no contact list, so the title falls back to the raw number; the ring
		// setting just saved removes the default sound.
		deliver(app, "13900000002", "no name");
		n = notification(app);
		assertEquals("13900000002", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);

		setting.setReceiveNomarl(false);
		SPUtil.SaveSetting(app, setting);
		// Clearing the earlier notice keeps the null check below from passing or failing on the
		// previous message.
		manager(app).cancelAll();
		deliver(app, "13700000003", "ignored");
		// Turning off normal notices still stores the message (2 in all) but posts nothing.
		assertEquals(2, new DBUtil(app).getAllMsg(0).size());
		assertNull(shadowOf(manager(app)).getNotification("Message", 0));
	}

	@Test
	public void openConversationGetsItAsReadAndRefreshes() {
		Context app = Run.readyPhone();
		Run.store(app, "13800000001", "earlier", 2);
		MsgActivity msg = MsgActivityTest.open(app, "13800000001");
		ListView lv = (ListView) msg.findViewById(R.id.lv_msg_talk);
		deliver(app, "13800000001", "while you look");
		// The list may refresh only after queued main-looper work, so the test waits for the
		// second row rather than checking at once.
		Run.idleUntil(() -> lv.getAdapter().getCount() == 2);
		assertTrue(Run.rows(lv).contains("while you look"));
		// With the conversation on screen, the stored message is marked read and no notice is
		// posted.
		assertEquals(1, new DBUtil(app).getAllMsg(0).get(0).getHasRead());
		assertNull(shadowOf(manager(app)).getNotification("Message", 0));
	}

	@Test
	public void senderIsMatchedToPrivateContacts() {
		Context app = Run.readyPhone();
		assertFalse(ContactUtil.isPrivateContact(app, "13800000001"));
		// Stored as 8613800000001, it must still match the spaced local form and the plus form,
		// but not a different number, an empty string or null.
		addPrivate(app, "Secret", "8613800000001");
		assertTrue(ContactUtil.isPrivateContact(app, "138 0000 0001"));
		assertTrue(ContactUtil.isPrivateContact(app, "+8613800000001"));
		assertFalse(ContactUtil.isPrivateContact(app, "13900000002"));
		assertFalse(ContactUtil.isPrivateContact(app, ""));
		assertFalse(ContactUtil.isPrivateContact(app, null));
	}

	@Test
	public void appNoticeIsPostedUnderItsOwnTagAndCancelled() {
		Context app = Run.readyPhone();
		NotificationManager nm = manager(app);
		// A normal message notice is posted first, so the test can show that the app's own tag is
		// cancelled apart from it.
		deliver(app, "13800000001", "a message");
		PMSGNotification.showNotify(app, "Notice", "text", 0);
		Notification n = shadowOf(nm).getNotification(PMSGNotification.NOTIFICATION_TAG, 0);
		assertEquals(SetingsActivity.iconBmpIds[0], n.icon);
		// The flags are exactly auto-cancel, with no other bits set.
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags);
		PMSGNotification.showNotify(app, "Notice", "text", 1);
		assertEquals(R.drawable.ic_notice1, shadowOf(nm).getNotification(PMSGNotification.NOTIFICATION_TAG, 0).icon);
		PMSGNotification.cancel(app, 0);
		assertNull(shadowOf(nm).getNotification(PMSGNotification.NOTIFICATION_TAG, 0));
		// Cancelling the app's tagged notice leaves the "Message" notice in place.
		assertTrue(shadowOf(nm).getNotification("Message", 0) != null);
		PMSGNotification.showNotify(app, "Notice", "text", 1);
		PMSGNotification.cancleAll(app);
		assertEquals(0, shadowOf(nm).size());
	}

	static void addPrivate(Context app, String name, String phone) {
		new DBUtil(app).addPrivateContacts(Collections.singletonList(
				new ContactsBean(name, phone, null, 0L, 0L, null, 0L)));
	}

	static NotificationManager manager(Context app) {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static Notification notification(Context app) {
		// Message notices are read under tag "Message" and id 0, the pair these tests check after
		// each delivery.
		return shadowOf(manager(app)).getNotification("Message", 0);
	}

	/** Delivers an SMS as the phone does: an ordered SMS_DELIVER broadcast to the app's receiver. */
	static void deliver(Context app, String from, String text) {
		Intent intent = new Intent("android.provider.Telephony.SMS_DELIVER").setClass(app, SmsReceiver.class);
		intent.putExtra("pdus", new Object[] { pdu(from, text) });
		intent.putExtra("format", "3gpp");
		// The format extra tells the platform's SMS parser that the PDUs are 3GPP ones, which is
		// what `pdu` builds.
		app.sendOrderedBroadcast(intent, null);
		// Draining the main looper lets the receiver and any work it posts finish before the
		// caller asserts.
		Run.idle();
	}

	/** An SMS-DELIVER PDU in GSM 7-bit (plain ASCII letters, digits and spaces). */
	static byte[] pdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // no SMSC
		out.write(0x04); // SMS-DELIVER
		// A leading plus selects the international address type; the plus itself is not encoded.
		boolean intl = from.startsWith("+");
		String digits = intl ? from.substring(1) : from;
		// The address length counts digits, not bytes.
		out.write(digits.length());
		out.write(intl ? 0x91 : 0x81);
		// Digits are packed two per byte with the first digit in the low nibble, so "13800000001"
		// gives 0x31 0x08 … and ends with 0xF1.
		for (int i = 0; i < digits.length(); i += 2) {
			int lo = digits.charAt(i) - '0';
			// An odd digit count pads the last high nibble with F.
			int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			out.write(hi << 4 | lo);
		}
		out.write(0x00); // PID
		out.write(0x00); // DCS: GSM 7-bit
		out.write(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00 }, 0, 7); // 26-12-16 12:34:56
		// The user-data length counts characters (septets), not the packed bytes that follow.
		out.write(text.length());
		int acc = 0, bits = 0;
		for (char c : text.toCharArray()) {
			// Each character adds 7 bits above those still pending; for "hi", 0x68 then 0x69<<7
			// makes 0x34E8, so 0xE8 is written with 6 bits left over.
			acc |= (c & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				out.write(acc & 0xFF);
				acc >>= 8;
				bits -= 8;
			}
		}
		// Pending bits are flushed into a final byte, so "hi" ends with 0x34.
		if (bits > 0) out.write(acc & 0xFF);
		return out.toByteArray();
	}
}
