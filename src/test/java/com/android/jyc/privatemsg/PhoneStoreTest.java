package com.android.jyc.privatemsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.jyc.privatemsg.activity.ImportSmsActivity;
import com.android.jyc.privatemsg.activity.MainActivity;
import com.android.jyc.privatemsg.activity.MsgActivity;
import com.android.jyc.privatemsg.activity.PrvMainActivity;
import com.android.jyc.privatemsg.util.DBUtil;
import com.android.jyc.privatemsg.adapter.ImportMsgAdapter;
import com.android.jyc.privatemsg.fragment.ContactSearchFragment;
import com.android.jyc.privatemsg.util.StringUtil;
import com.ixsanor.android.privatemsg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** New message, export and import: the app against the phone's contacts and SMS store. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStoreTest {
	/**
	 * Base URI of the phone's SMS store, queried here without a box segment so that messages of
	 * every type are counted.
	 */
	static final Uri SMS = Uri.parse("content://sms/");

	@Test
	public void drawerListsContactsSearchesAndOpensTheConversation() throws Exception {
		Context app = Run.readyPhone();
		// The numbers are written in different formats, and the third contact is on the "icc"
		// account; Bob's "+86 139-0000-0002" must match the plain 13900000002 stored below.
		Run.addContact("Alice", "138 0000 0001", "com.android.contacts");
		Run.addContact("Bob", "+86 139-0000-0002", "com.android.contacts");
		Run.addContact("Sim Sam", "13700000003", "icc");
		Run.store(app, "13900000002", "from Bob", 2);
		MainActivity main = Run.start(MainActivity.class, new Intent(app, MainActivity.class));
		shadowOf(main).clickMenuItem(R.id.action_main_newmsg);
		ContactSearchFragment search = (ContactSearchFragment) ((FragmentActivity) main)
				.getSupportFragmentManager().findFragmentByTag("searchFragment");
		ListView lv = (ListView) search.getView().findViewById(R.id.lv_constact);
		// Waits until all three contacts, the SIM one included, have loaded.
		Run.idleUntil(() -> lv.getAdapter().getCount() == 3);
		String all = Run.rows(lv);
		// Formatted numbers appear in cleaned form, so "138 0000 0001" is found as 13800000001;
		// the SIM contact is found by its name.
		assertTrue(all, all.contains("13800000001") && all.contains("13900000002") && all.contains("Sim Sam"));

		EditText et = search.et_search;
		et.setText("Ali");
		Thread.sleep(300); // the search is done off the main thread; the shown list changes only on it
		// Still 3, because the filtered result has not yet been run on the main looper, which
		// Robolectric only runs when idled.
		assertEquals(3, lv.getAdapter().getCount());
		Run.idleUntil(() -> lv.getAdapter().getCount() == 1);
		// The send-to-number row stays hidden because "Ali" is not all digits.
		assertEquals(View.GONE, search.getView().findViewById(R.id.ll_searchcontact_smsto).getVisibility());
		et.setText("139");
		// Digits both match Bob by his cleaned number and make the typed text offerable as a
		// number of its own.
		Run.idleUntil(() -> lv.getAdapter().getCount() == 1 && Run.rows(lv).contains("Bob"));
		View smsto = search.getView().findViewById(R.id.ll_searchcontact_smsto);
		assertEquals(View.VISIBLE, smsto.getVisibility());
		assertEquals("139", ((TextView) search.getView().findViewById(R.id.tv_searchContact)).getText().toString());
		smsto.performClick();
		// The row sends to exactly the typed text, not to the matched contact's number.
		assertEquals("smsto:139", shadowOf(main).getNextStartedActivity().getDataString());

		et.setText("Bob");
		Run.idleUntil(() -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		Activity msg = Run.next(main);
		assertTrue(msg instanceof MsgActivity);
		// The conversation is keyed by the cleaned number, so the message stored for 13900000002
		// shows, titled with the contact's name.
		assertEquals("smsto:13900000002", msg.getIntent().getDataString());
		ListView talk = (ListView) msg.findViewById(R.id.lv_msg_talk);
		Run.idleUntil(() -> talk.getAdapter() != null && Run.rows(talk).contains("from Bob"));
		assertEquals("Bob", msg.getTitle().toString());
	}

	@Test
	public void exportWritesEveryMessageToThePhoneThenEmptiesTheList() {
		Context app = Run.readyPhone();
		Run.store(app, "13800000001", "received one", 2);
		Run.store(app, "13800000001", "sent one", 1);
		Run.store(app, "13900000002", "received two", 2);
		MainActivity main = Run.start(MainActivity.class, new Intent(app, MainActivity.class));
		ListView lv = (ListView) main.findViewById(R.id.lv_main);
		// Three stored messages collapse into two rows, one per number.
		Run.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		shadowOf(main).clickMenuItem(R.id.action_main_exportsms);
		// After export, the list is empty and the empty-state text is shown.
		Run.idleUntil(() -> lv.getAdapter().getCount() == 0 && Run.screen(main).contains("No messages"));
		Cursor c = app.getContentResolver().query(SMS, new String[] { "address", "body", "type" }, null, null, "body");
		assertEquals(3, c.getCount());
		c.moveToFirst();
		// Rows are sorted by body: the app's type 2 comes out on the phone as 1 and its type 1 as
		// 2, so export swaps the two codes.
		assertEquals("received one/1", c.getString(1) + "/" + c.getInt(2));
		c.moveToNext();
		assertEquals("received two/1", c.getString(1) + "/" + c.getInt(2));
		c.moveToNext();
		assertEquals("sent one/2", c.getString(1) + "/" + c.getInt(2));
	}

	@Test
	public void importMovesCheckedConversationsIntoTheApp() {
		Context app = Run.readyPhone();
		// Three phone messages across two numbers are expected to appear as two conversations.
		phoneSms(app, "13800000001", "hi from one", 1);
		phoneSms(app, "13800000001", "answer to one", 2);
		phoneSms(app, "13900000002", "hi from two", 1);
		ImportSmsActivity imp = Run.start(ImportSmsActivity.class, new Intent(app, ImportSmsActivity.class));
		ListView lv = (ListView) imp.findViewById(R.id.lv_importmsg);
		Run.idleUntil(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		ImportMsgAdapter adapter = (ImportMsgAdapter) lv.getAdapter();
		// The select-all item toggles: the first click checks both rows, the second clears them.
		shadowOf(imp).clickMenuItem(R.id.action_importsms_seleall);
		assertEquals(2, adapter.getCheckedItemCount());
		shadowOf(imp).clickMenuItem(R.id.action_importsms_seleall);
		assertEquals(0, adapter.getCheckedItemCount());
		// Only row 0 is checked. Row order is not fixed, so the unchecked row's number is read
		// back as kept instead of being assumed.
		lv.performItemClick(null, 0, 0);
		String kept = adapter.list.get(1).get(0).getPhone();
		shadowOf(imp).clickMenuItem(R.id.action_importsms_sele);
		Run.idleUntil(imp::isFinishing);
		Cursor left = app.getContentResolver().query(SMS, new String[] { "address" }, null, null, null);
		// Imported messages leave the phone: 13800000001 had two messages and 13900000002 had one,
		// so the count left depends on which number was kept.
		assertEquals(kept.equals("13900000002") ? 1 : 2, left.getCount());
		left.moveToFirst();
		assertEquals(kept, left.getString(0));

		MainActivity main = Run.start(MainActivity.class, new Intent(app, MainActivity.class));
		ListView list = (ListView) main.findViewById(R.id.lv_main);
		// The main list then holds only the imported conversation.
		Run.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}

	@Test
	public void privateImportListsOnlyPrivateContactsConversations() {
		Context app = Run.readyPhone();
		// The app already holds a non-private message for this number before it becomes a private
		// contact.
		Run.store(app, "13800000001", "kept by the app before", 2);
		ReceiveTest.addPrivate(app, "Secret", "13800000001");
		phoneSms(app, "13800000001", "in the phone", 1);
		phoneSms(app, "13900000002", "someone else", 1);
		PrvMainActivity prv = Run.start(PrvMainActivity.class, new Intent(app, PrvMainActivity.class));
		shadowOf(prv).clickMenuItem(R.id.action_main_importsms);
		ImportSmsActivity imp = (ImportSmsActivity) Run.next(prv);
		ListView lv = (ListView) imp.findViewById(R.id.lv_importmsg);
		Run.idleUntil(() -> lv.getAdapter() != null);
		String rows = Run.rows(lv);
		// Two rows are offered: the phone message and the app's earlier one for the private
		// number, while the other number's message is left out.
		assertEquals(rows, 2, lv.getAdapter().getCount());
		assertTrue(rows, rows.contains("in the phone") && rows.contains("kept by the app before"));
		shadowOf(imp).clickMenuItem(R.id.action_importsms_seleall);
		shadowOf(imp).clickMenuItem(R.id.action_importsms_sele);
		Run.idleUntil(imp::isFinishing);
		// Both messages end in the private list for the number, none stay in the non-private list,
		// and only the other number's message remains on the phone.
		assertEquals(2, new DBUtil(app).getMsgList("13800000001", 0, false, 1, null).size());
		assertEquals(0, new DBUtil(app).getAllMsg(0).size());
		assertEquals(1, app.getContentResolver().query(SMS, null, null, null, null).getCount());
	}

	@Test
	public void numbersAreRecognisedAndCleaned() {
		// isNumeric accepts only non-empty, digit-only text; a space or a plus sign makes it fail.
		assertTrue(ContactSearchFragment.isNumeric("13800"));
		assertFalse(ContactSearchFragment.isNumeric(""));
		assertFalse(ContactSearchFragment.isNumeric("138 00"));
		assertFalse(ContactSearchFragment.isNumeric("+86138"));
		// extractNumeral drops separators and also a leading +86, so "+86 138-0000" gives
		// "1380000".
		assertEquals("1380000", StringUtil.extractNumeral("+86 138-0000"));
		assertEquals("13800000001", StringUtil.extractNumeral("(138) 0000 0001"));
		// without a contacts provider, or the right to read it, a search finds nobody
		assertEquals(0, new DBUtil(RuntimeEnvironment.getApplication()).queryContactFuzzy("138").size());
	}

	/**
	 * Inserts a message straight into the phone's store through the inbox URI, stamped with the
	 * current time and given the caller's type.
	 */
	static void phoneSms(Context app, String address, String body, int type) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", System.currentTimeMillis());
		values.put("type", type);
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
	}
}
