/*
 * Constants shared across the app: two numeric message direction codes (1 for sent, 2 for
 * received), an app key string, and three action strings.
 */
package com.android.jyc.privatemsg.util;

public class Constants {

	public static final String UMEN_APPID="YOUR_UMENG_APPKEY";
	public static final int SMS_TYPE_SEND=1;
	public static final int SMS_TYPE_RECEIVE=2;
	public static final String ACTION_SEND_MSG_RESULT="com.android.jyc.privatemsg.sendmsg";
	public static final String ACTION_RECEIVE_MSG="com.android.jyc.privatemsg.talkreceive";
	public static final String ACTION_MAIN_REFRESH="com.android.jyc.privatemsg.mainrefresh";
}
