package phone;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * Stand-in for the phone's SMS service behind SmsManager, which Robolectric lacks: divideMessage
 * splits a text into SMS parts (160 characters in one part or 153 in each of several; 70 or 67
 * when the text needs UCS-2). Sending is Robolectric's own ShadowSmsManager, which records it.
 * Registered in robolectric.properties.
 */
@Implements(SmsManager.class)
public class SmsServiceStub extends ShadowSmsManager {

	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		boolean ucs2 = !text.matches("[\\x20-\\x7E\\n\\r]*");
		int single = ucs2 ? 70 : 160;
		int part = ucs2 ? 67 : 153;
		ArrayList<String> parts = new ArrayList<String>();
		if (text.length() <= single) {
			parts.add(text);
			return parts;
		}
		for (int i = 0; i < text.length(); i += part) {
			parts.add(text.substring(i, Math.min(text.length(), i + part)));
		}
		return parts;
	}
}
