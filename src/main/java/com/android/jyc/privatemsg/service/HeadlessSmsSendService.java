/*
 * Service whose onBind always throws UnsupportedOperationException, so any attempt to bind to it
 * fails.
 */
package com.android.jyc.privatemsg.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HeadlessSmsSendService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

}
