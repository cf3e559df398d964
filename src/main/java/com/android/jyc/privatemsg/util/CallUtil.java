package com.android.jyc.privatemsg.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 拨打电话
 */
public class CallUtil {
	private String phoneNum;
	private Context context;

	public CallUtil(String phoneNum, Context context) {
		this.phoneNum = phoneNum;
		this.context = context;
	}

	public void call() {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
