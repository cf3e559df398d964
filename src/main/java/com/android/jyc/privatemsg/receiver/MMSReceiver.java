/*
 * Broadcast receiver that handles no broadcast: onReceive throws UnsupportedOperationException for
 * any intent it receives.
 */
package com.android.jyc.privatemsg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

}
