package phone;

import org.robolectric.Robolectric;

/**
 * Sets up the stand-ins for the phone's parts in the Robolectric host: the contacts, SIM and SMS
 * providers. Called by the start and the tests, never by the app.
 */
public class Phone {

	public static void setUp() {
		Robolectric.setupContentProvider(ContactsStub.class, "com.android.contacts");
		Robolectric.setupContentProvider(SimStub.class, "icc");
		Robolectric.setupContentProvider(SmsStub.class, "sms");
	}
}
