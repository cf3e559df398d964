/*
 * Handles an incoming SMS broadcast. It joins the PDUs into one body and one sender, then decides
 * whether the sender is a private contact. The message is then either dropped, or notified, stored
 * with its read state and private flag, and followed by refresh broadcasts to the message and main
 * screens. The notification text comes from settings for private senders and is the message body
 * otherwise. The fields hold the settings and text for the current call and are reset at its
 * start.
 */
package com.android.jyc.privatemsg.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.android.jyc.privatemsg.activity.LoginActivity;
import com.android.jyc.privatemsg.activity.MainActivity;
import com.android.jyc.privatemsg.activity.MsgActivity;
import com.android.jyc.privatemsg.activity.SetingsActivity;
import com.android.jyc.privatemsg.bean.ContactsBean;
import com.android.jyc.privatemsg.bean.MsgBean;
import com.android.jyc.privatemsg.bean.SettingBean;
import com.android.jyc.privatemsg.util.Constants;
import com.android.jyc.privatemsg.util.DBUtil;
import com.android.jyc.privatemsg.util.SPUtil;
import com.ixsanor.android.privatemsg.R;

import java.util.List;

/**
 * 新消息接收广播类
 */
public class SmsReceiver extends BroadcastReceiver {

	SettingBean settingBean;
	String text = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		// From KitKat on, only SMS_DELIVER_ACTION is handled; the system sends that action to the
		// default SMS app. Earlier versions handle any action that reaches this receiver.
		String action = intent.getAction();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& !action.equals(Telephony.Sms.Intents.SMS_DELIVER_ACTION)) {
			return;
		}

		StringBuilder body = new StringBuilder();// 短信内容
		StringBuilder number = new StringBuilder();// 手机号
		String smsBody;
		String smsNumber;
		// 初始化设置数据
		settingBean = SPUtil.getSetting(context);
		// A missing or empty notice text in settings falls back to the receive_newmsg string.
		text = settingBean.getNtf_text();
		if (text == null || text.equals("")) {
			text = context.getResources().getString(R.string.receive_newmsg);
		}
		long time = 0;

		Bundle bundle = intent.getExtras();
		if (null != bundle) {
			// Each element of "pdus" is one raw PDU byte array; a long SMS arrives as several of
			// them.
			Object[] _pdus = (Object[]) bundle.get("pdus");
			SmsMessage[] message = new SmsMessage[_pdus.length];

			for (int i = 0; i < _pdus.length; i++) {
				message[i] = SmsMessage.createFromPdu((byte[]) _pdus[i]);
			}
			int msgCount = 0;
			// 拼接消息体内容，号码只取第一段的发送方
			for (SmsMessage currentMessage : message) {
				body.append(currentMessage.getDisplayMessageBody());
				if (msgCount == 0) {
					number.append(currentMessage.getDisplayOriginatingAddress());
				}
				time = currentMessage.getTimestampMillis();
				msgCount++;
			}

			smsBody = body.toString();
			smsNumber = number.toString();
			// replace removes every "+86", so "+8612345" becomes "12345".
			if (smsNumber.startsWith("+86")) {
				smsNumber = smsNumber.replace("+86", "");
			}
			// 是否为私密联系人发来的消息
			boolean flags_filter = false;
			DBUtil db = new DBUtil(context);
			List<ContactsBean> list = db.getPrivateContacts();
			MsgBean msg = new MsgBean();
			// Matching is by substring in both directions: stored "12345" matches incoming
			// "0012345", and stored "0012345" matches incoming "12345". The first hit wins and is
			// attached to msg.
			for (ContactsBean con : list) {
				if (smsNumber.indexOf(con.getContactsPhone()) >= 0) {
					flags_filter = true;
					msg.setContactsBean(con);
					break;
				}
				if (con.getContactsPhone().indexOf(smsNumber) >= 0) {
					flags_filter = true;
					msg.setContactsBean(con);
					break;
				}
			}

			msg.setContent(smsBody);
			msg.setPhone(smsNumber);
			msg.setTime(time);
			msg.setType(Constants.SMS_TYPE_RECEIVE);

			// Only non-private messages put their body into the notification; private ones keep
			// the configured text.
			if (!flags_filter) {
				// 默认通知栏内容
				text = smsBody;
			}

			// With ordinary messages switched off, a non-private SMS returns here before
			// notifying, storing or aborting the broadcast.
			if (!settingBean.isReceiveNomarl()) {
				// 不接收普通消息，且不是私密联系人发来的，则跳出
				if (!flags_filter) {
					return;
				}
			}

			MessageNotification.notify(context, text, smsNumber, flags_filter,
					settingBean);
			// When MsgActivity shows this sender, the message is stored as read, that screen is
			// told to refresh, and all of this app's notifications are cleared.
			if (MsgActivity.phoneNum != null
					&& MsgActivity.phoneNum.equals(smsNumber)
					&& MsgActivity.isOnScreen) {
				msg.setHasRead(1);
				Intent refreshIntent = new Intent(
						Constants.ACTION_RECEIVE_MSG);
				context.sendBroadcast(refreshIntent);
				// 将通知栏置空
				clearNotification(context);
			} else {
				// 未读
				msg.setHasRead(0);
			}
			// The insert comes after the branch above so the read state set there is saved. The
			// second argument is 1 for a private sender and 0 otherwise.
			new DBUtil(context).insertNewMsg(msg, flags_filter ? 1 : 0);
			// Stops an ordered broadcast from reaching lower-priority receivers.
			abortBroadcast();
			Intent refreshMainIntent = new Intent(
					Constants.ACTION_MAIN_REFRESH);
			// Sent for every stored message so the main list can reload.
			context.sendBroadcast(refreshMainIntent);

		}
	}

	/**
	 * 清空通知栏
	 * 
	 * @param context
	 */
	private void clearNotification(Context context) {
		// 获得NotificationManager实例
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// 取消所有通知
		notificationManager.cancelAll();
	}

	/**
	 * 显示新消息通知的方法
	 * 
	 * @param context
	 */
	private void showNotification(Context context, String smsNumber,
			boolean flags_filter) {
		// 获得NotificationManager实例
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		// 设置要显示在通知栏中的图标、文字、时间
		int icon;
		if (!flags_filter) {
			icon = R.drawable.ic_ntf_msg_normal;
		} else {
			icon = SetingsActivity.iconBmpIds[settingBean.getIcon()];
		}
		Notification notification = new Notification(icon, text,
				System.currentTimeMillis());

		CharSequence contentTitle = "";
		CharSequence contentText = "";

		// 将通知的默认执行动作设为点击后自发取消
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
		notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;

		if (MsgActivity.phoneNum != null
				&& MsgActivity.phoneNum.equals(smsNumber)
				&& MsgActivity.isOnScreen) {
			// 正在当前会话界面，只振动，不设置内容
			notification.defaults = Notification.DEFAULT_VIBRATE;
		} else {
			if (settingBean.isHasRing()) {
				// 采用默认提示音、振动和led灯
				notification.defaults = Notification.DEFAULT_ALL;
			} else {
				// 设置振动，单位是毫秒
				long[] vibrator = { 300, 300, 300, 300 };
				notification.vibrate = vibrator;
			}
			notification.ledARGB = Color.BLUE;
			notification.ledOnMS = 2000;
			if (!flags_filter) {
				// 设置通知栏显示内容等
				contentTitle = smsNumber;
				DBUtil db = new DBUtil(context);
				ContactsBean con = new ContactsBean();
				con.setContactsPhone(smsNumber);
				con = db.getPeopleNameFromPerson(con);
				if (con.getContactsName() != null
						&& !con.getContactsName().equals("")) {
					contentTitle = con.getContactsName();
				}
			} else {
				contentTitle = context.getResources().getString(
						R.string.app_name);
			}
			contentText = text;
		}

		ComponentName componentName;
		if (flags_filter) {
			componentName = new ComponentName(context, LoginActivity.class);
		} else {
			componentName = new ComponentName(context, MainActivity.class);
		}

		Intent intent = new Intent();
		intent.setComponent(componentName);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);

		notification.contentIntent = contentIntent;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);

		// 把通知显示出来
		notificationManager.notify(0, notification);
	}

}
