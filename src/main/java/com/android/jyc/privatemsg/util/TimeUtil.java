/*
 * Formats an epoch-millisecond timestamp as "MM/dd,HH:mm" text in the default locale and time
 * zone.
 */
package com.android.jyc.privatemsg.util;

import java.text.SimpleDateFormat;

/**
 * 时间格式的处理工具类
 */
public class TimeUtil {

	public static String timeStr(long date){
		SimpleDateFormat sdf=new SimpleDateFormat("MM/dd,HH:mm");
		return sdf.format(date);
	}
}
