/*
 * Shows and removes the new-message notification for a received SMS. notify chooses the icon,
 * title and tap target by whether the sender is a private contact, and posts the result under a
 * fixed tag with id 0. It removes the notification again at once when MsgActivity is showing that
 * sender. Because notify and cancel use the same tag and id, each new message replaces the
 * previous notification rather than adding another.
 */
package com.android.jyc.privatemsg.receiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.android.jyc.privatemsg.activity.LoginActivity;
import com.android.jyc.privatemsg.activity.MainActivity;
import com.android.jyc.privatemsg.activity.MsgActivity;
import com.android.jyc.privatemsg.activity.SetingsActivity;
import com.android.jyc.privatemsg.bean.ContactsBean;
import com.android.jyc.privatemsg.bean.SettingBean;
import com.android.jyc.privatemsg.util.DBUtil;
import com.ixsanor.android.privatemsg.R;

/**
 * 新消息通知栏的统一处理：显示和取消。
 */
public class MessageNotification {

	/**
	 * 通知栏标签
	 */
	private static final String NOTIFICATION_TAG = "Message";

	public static void notify(Context context, String sms, String smsNumber,
			boolean flags_filter, SettingBean setting) {

		Resources res = context.getResources();

		int icon;
		if (!flags_filter) {
			icon = R.drawable.ic_ntf_msg_normal;
		} else {
			// setting.getIcon() is used directly as an index, so it must lie within
			// SetingsActivity.iconBmpIds or this throws ArrayIndexOutOfBoundsException.
			icon = SetingsActivity.iconBmpIds[setting.getIcon()];
		}
		Bitmap picture = BitmapFactory.decodeResource(res, icon);

		ComponentName componentName;
		String contentTitle;
		// Private senders get the app name as title and open LoginActivity. Ordinary senders open
		// MainActivity and get the contact name as title, or the raw number when the lookup gives
		// a null or empty name.
		if (flags_filter) {
			contentTitle = context.getResources().getString(R.string.app_name);
			componentName = new ComponentName(context, LoginActivity.class);
		} else {
			componentName = new ComponentName(context, MainActivity.class);
			contentTitle = smsNumber;
			DBUtil db = new DBUtil(context);
			ContactsBean con = new ContactsBean();
			con.setContactsPhone(smsNumber);
			con = db.getPeopleNameFromPerson(con);
			if (con.getContactsName() != null
					&& !con.getContactsName().equals("")) {
				contentTitle = con.getContactsName();
			}
		}

		Intent intent = new Intent();
		intent.setComponent(componentName);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context)
				.setDefaults(Notification.DEFAULT_ALL)
				.setSmallIcon(icon)
				.setContentTitle(contentTitle)
				.setContentText(sms)
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setLargeIcon(picture)
				.setTicker(sms)
				.setContentIntent(contentIntent)
				.setStyle(
						new NotificationCompat.BigTextStyle().bigText(sms)
								.setBigContentTitle(contentTitle))
				.setAutoCancel(true);

		// This replaces the DEFAULT_ALL set in the builder chain; without ring, only lights and
		// vibration remain.
		if (setting.isHasRing()) {
			// 采用默认 振动，led灯闪烁，默认声音
			builder.setDefaults(Notification.DEFAULT_ALL);
		} else {
			// 只振动和led灯闪烁，不响铃
			builder.setDefaults(Notification.DEFAULT_LIGHTS
					| Notification.DEFAULT_VIBRATE);
		}

		notify(context, builder.build());
		// The notification is posted first and then cancelled if MsgActivity is on screen with
		// this sender's conversation.
		if (MsgActivity.phoneNum != null
				&& MsgActivity.phoneNum.equals(smsNumber)
				&& MsgActivity.isOnScreen) {
			cancel(context);
		}
	}

	/**
	 * API 5 及以上使用带标签的 notify，否则以标签的 hashCode 作为通知 id。
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private static void notify(final Context context,
			final Notification notification) {
		final NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tagged call needs API 5. Older systems use the tag's hashCode as id, and cancel
		// branches the same way, so it removes what notify posted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) { // Android 2.0
			nm.notify(NOTIFICATION_TAG, 0, notification);
		} else {
			nm.notify(NOTIFICATION_TAG.hashCode(), notification);
		}
	}

	/**
	 * 移除通知
	 * 
	 * @param context
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static void cancel(final Context context) {
		final NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) { // Android 2.0
			nm.cancel(NOTIFICATION_TAG, 0);
		} else {
			nm.cancel(NOTIFICATION_TAG.hashCode());
		}
	}

}
