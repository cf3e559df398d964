package com.android.jyc.privatemsg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

import com.android.jyc.privatemsg.activity.MsgActivity;
import com.android.jyc.privatemsg.bean.MsgBean;
import com.android.jyc.privatemsg.util.DBUtil;
import com.android.jyc.privatemsg.util.SpfUtils;

import phone.Phone;

/** Drives the app's screens in Robolectric for the start and the tests. */
public class Run {
	public static final File DB = new File("data/data/com.ixsanor.android.privatemsg/db");

	/** A new phone (stand-ins set up) and no app database. */
	public static Context freshPhone() {
		Phone.setUp();
		DB.delete();
		// Statics outlive a Robolectric test: the settings helper would keep an old context.
		try {
			java.lang.reflect.Field field = SpfUtils.class.getDeclaredField("spfUtils");
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		MsgActivity.phoneNum = null;
		MsgActivity.isOnScreen = false;
		return RuntimeEnvironment.getApplication();
	}

	/** A phone past the first-run guide, with an upgraded database. */
	public static Context readyPhone() {
		Context app = freshPhone();
		SpfUtils.getInstance(app).putBooleanValueForSetting("show_guide", false);
		new DBUtil(app).checkDBUpdate();
		return app;
	}

	/** Starts an activity as the phone would: one that finishes in onCreate goes no further. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
		if (!controller.get().isFinishing())
			controller.start().postCreate(null).resume().visible();
		idle();
		return controller.get();
	}

	/** Starts the activity that the given one asked for last. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) fail("nothing started from " + from);
		if (intent.getComponent() == null) // an implicit intent goes where the manifest sends it
			intent.setComponent(from.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
		try {
			return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, and lets its clock pass, until the condition holds. */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 90000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (done.getAsBoolean()) return;
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** Stores a message in the app's normal store: type 2 received and unread, 1 sent. */
	public static void store(Context app, String phone, String text, int type) {
		MsgBean msg = new MsgBean();
		msg.setPhone(phone);
		msg.setContent(text);
		msg.setTime(System.currentTimeMillis());
		msg.setType(type);
		msg.setHasRead(type == 1 ? 1 : 0);
		new DBUtil(app).insertNewMsg(msg, 0);
	}

	public static void addContact(String name, String number, String authority) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("data1", number);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Uri.parse("content://" + authority + "/data/phones"), values);
	}

	/** The screen as a person sees it: activity, title and the texts shown. */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder();
		sb.append("activity: ").append(activity.getClass().getSimpleName()).append('\n');
		sb.append("title: ").append(activity.getTitle()).append('\n');
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/** The texts of every row of a list, shown or not. */
	public static String rows(android.widget.ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			collect(row, sb);
		}
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			sb.append("  ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}

	private static void texts(View view, StringBuilder sb) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append("  ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), sb);
	}
}
