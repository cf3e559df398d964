package com.android.jyc.privatemsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.jyc.privatemsg.activity.AddContactsActivity;
import com.android.jyc.privatemsg.activity.ContactsActivity;
import com.android.jyc.privatemsg.util.DBUtil;
import com.ixsanor.android.privatemsg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding private contacts. */
@RunWith(RobolectricTestRunner.class)
public class AddContactsTest {

	@Test
	public void pickedAndTypedContactsBecomePrivate() {
		Context app = Run.readyPhone();
		AddContactsActivity none = Run.start(AddContactsActivity.class, new Intent(app, AddContactsActivity.class));
		Run.idleUntil(() -> "No contacts on this phone".equals(ShadowToast.getTextOfLatestToast()));
		none.finish();

		Run.addContact("Alice", "13800000001", "com.android.contacts");
		Run.addContact("Bob", "13900000002", "com.android.contacts");
		Run.addContact("Sim Sam", "+86 137-0000-0003", "icc");
		ContactsActivity contacts = Run.start(ContactsActivity.class, new Intent(app, ContactsActivity.class));
		shadowOf(contacts).clickMenuItem(R.id.action_add_constact);
		AddContactsActivity add = (AddContactsActivity) Run.next(contacts);
		ListView lv = (ListView) add.findViewById(R.id.lv_addconstact);
		Run.idleUntil(() -> lv.getChildCount() == 3);
		String rows = Run.rows(lv);
		assertTrue(rows, rows.contains("Alice") && rows.contains("Bob") && rows.contains("13700000003"));
		lv.getChildAt(rows.indexOf("Bob") < rows.indexOf("Alice") ? 1 : 0).performClick(); // Alice
		lv.getChildAt(2).performClick(); // the SIM contact
		Run.idle();
		TextView count = (TextView) add.getActionBar().getCustomView().findViewById(R.id.tv_action_mode_add_add);
		assertEquals("2", count.getText().toString());
		add.getActionBar().getCustomView().findViewById(R.id.ib_action_mode_add_add).performClick();
		Run.idleUntil(add::isFinishing);
		assertEquals("Contacts added", ShadowToast.getTextOfLatestToast());

		AddContactsActivity byHand = Run.start(AddContactsActivity.class, new Intent(app, AddContactsActivity.class));
		shadowOf(byHand).clickMenuItem(R.id.action_addcontacts_addbyhand);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_editcontacts_name)).setText("Typed");
		dialog.findViewById(R.id.btn_editconteats_ok).performClick();
		assertEquals("Please fill in both fields", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.et_editcontacts_phone)).setText("131-2222-3333");
		dialog.findViewById(R.id.btn_editconteats_ok).performClick();
		Run.idleUntil(byHand::isFinishing);

		ContactsActivity listed = Run.start(ContactsActivity.class, new Intent(app, ContactsActivity.class));
		ListView all = (ListView) listed.findViewById(R.id.lv_constact);
		Run.idleUntil(() -> all.getAdapter() != null && all.getAdapter().getCount() == 3);
		String names = Run.rows(all);
		assertTrue(names, names.contains("Alice") && names.contains("Sim Sam") && names.contains("13122223333"));

		ReceiveTest.deliver(app, "13700000003", "to the sim contact");
		assertEquals("to the sim contact", new DBUtil(app).getMsgList("13700000003", 0, false, 1, null).get(0).getContent());
		ReceiveTest.deliver(app, "13122223333", "to the typed contact");
		assertEquals("to the typed contact", new DBUtil(app).getMsgList("13122223333", 0, false, 1, null).get(0).getContent());
		assertEquals(0, new DBUtil(app).getAllMsg(0).size());

		Run.addContact("Sim Two", "13600000004", "icc"); // stored as the SIM gives it, without ids
		new DBUtil(app).addPrivateContacts(new DBUtil(app).getConstactFromSIM());
		assertEquals(4, new DBUtil(app).getPrivateContacts().size());
	}
}
