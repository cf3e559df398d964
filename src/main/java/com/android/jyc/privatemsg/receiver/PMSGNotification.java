/*
 * Posts a general app notice with a given title and text. The small icon comes from settings when
 * type is 0 and is a fixed icon otherwise; either way a tap opens MainActivity. Every post and
 * cancel here uses one fixed tag with id 0, so a new notice replaces the old one, while cancleAll
 * removes all of this app's notifications.
 */
package com.android.jyc.privatemsg.receiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.android.jyc.privatemsg.activity.MainActivity;
import com.android.jyc.privatemsg.activity.SetingsActivity;
import com.android.jyc.privatemsg.bean.SettingBean;
import com.android.jyc.privatemsg.util.SPUtil;
import com.ixsanor.android.privatemsg.R;

public class PMSGNotification {

	public static final String NOTIFICATION_TAG = "pmsg_newmsg_ntf_tag";
	/**
	 * Shared static that is reloaded from SPUtil on each showNotify call.
	 */
	static SettingBean settingBean;

	public static void showNotify(Context context, String title,String Content,int type) {
		
		Resources res = context.getResources();
		settingBean = SPUtil.getSetting(context);
		Bitmap largeIcon = BitmapFactory.decodeResource(res, R.drawable.ic_notice2);
		int iconID ;
		Intent intent;
		if(type==0){
			iconID = SetingsActivity.iconBmpIds[settingBean.getIcon()];
			intent = new Intent(context, MainActivity.class);
		}else{
			iconID = R.drawable.ic_notice1;
			intent = new Intent(context, MainActivity.class);
		}
		// CLEAR_TOP together with SINGLE_TOP reuses a running MainActivity at the top of its task
		// rather than stacking a new instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		// FLAG_UPDATE_CURRENT in the content intent makes an existing matching PendingIntent take
		// this intent's extras.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(iconID)
				.setContentTitle(title)
				.setContentText(Content)
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setLargeIcon(largeIcon)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		Notification n = builder.build();
		// This is an assignment, not an OR, so only auto-cancel remains of any flags the builder
		// set.
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.when = 0;
		
		notify(context,n, 0);
	}
	/**
	 * 以固定标签显示通知，id 参数不使用
	 * @param context
	 * @param notification
	 * @param id
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static void notify(final Context context, final Notification notification, final  int id) {
		NotificationManager nm = (NotificationManager) context .getSystemService(Context.NOTIFICATION_SERVICE);
		// The id argument is ignored; the pair of tag and 0 decides which notification gets
		// replaced.
		nm.notify(NOTIFICATION_TAG, 0, notification);
	}
	/**
	 * 清除固定标签的通知，id 参数不使用
	 * @param context
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static void cancel(final Context context,final  int id)	{
		NotificationManager nm = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_TAG,0);
	}
	/**
	 * 清除所有通知
	 * @param context
	 */
	public static void cancleAll(Context context)	{
		NotificationManager nm = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
}
