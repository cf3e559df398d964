package com.android.jyc.privatemsg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

/**
 * The start (README): runs the app in its host, Robolectric, with the phone's stand-ins set up,
 * launches the manifest's launcher activity, follows it to the screen it lands on and prints that
 * screen. Not a test: surefire runs it only when named, mvn -q test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Phone.setUp();
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Run.start((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
		while (activity.isFinishing()) {
			activity = Run.next(activity);
		}
		System.out.println(Run.screen(activity));
	}
}
