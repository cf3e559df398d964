/*
 * Reads and writes the app's SettingBean as a group of values in the private "sp_setting"
 * preferences file, one key per field. getSetting fills a new bean from stored values or defaults,
 * and SaveSetting writes each field back under the same key, so the two methods must list the same
 * keys.
 */
package com.android.jyc.privatemsg.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.jyc.privatemsg.bean.SettingBean;

/**
 * SharedPreferences Utils
 */
public class SPUtil {

	public static final String SP_SETTING="sp_setting";
	public static final String SP_SETTING_RING="sp_hasring";
	public static final String SP_SETTING_ICON="sp_icon";
	public static final String SP_SETTING_NTFTEXT="sp_ntftext";
	public static final String SP_SETTING_SENDBUG="sp_sendbug";
	public static final String SP_SETTING_RECEIVE_NORMAL="sp_receive_normal";
	public static final String SP_SETTING_AUTO_EXIT="sp_auto_exit";
	private static final long AUTO_EXIT_DEF=30000;
	
	public static SettingBean getSetting(Context context){
		SettingBean settingBean=new SettingBean();
		SharedPreferences sp=context.getSharedPreferences(SP_SETTING, Context.MODE_PRIVATE);
		// Until the first SaveSetting, reads fall back to ring, bug sending and receive-normal on,
		// icon 0, no notification text, and auto-exit 30000.
		settingBean.setHasRing(sp.getBoolean(SP_SETTING_RING, true));
		settingBean.setIcon(sp.getInt(SP_SETTING_ICON, 0));
		settingBean.setNtf_text(sp.getString(SP_SETTING_NTFTEXT, null));
		settingBean.setSendBug(sp.getBoolean(SP_SETTING_SENDBUG, true));
		settingBean.setReceiveNomarl(sp.getBoolean(SP_SETTING_RECEIVE_NORMAL, true));
		settingBean.setAutoExit(sp.getLong(SP_SETTING_AUTO_EXIT, AUTO_EXIT_DEF));
		return settingBean;
	}
	public static void SaveSetting(Context context,SettingBean settingBean){
		SharedPreferences sp=context.getSharedPreferences(SP_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor et=sp.edit();
		et.putBoolean(SP_SETTING_RING, settingBean.isHasRing());
		et.putInt(SP_SETTING_ICON, settingBean.getIcon());
		et.putString(SP_SETTING_NTFTEXT, settingBean.getNtf_text());
		et.putBoolean(SP_SETTING_SENDBUG, settingBean.isSendBug());
		et.putBoolean(SP_SETTING_RECEIVE_NORMAL, settingBean.isReceiveNomarl());
		et.putLong(SP_SETTING_AUTO_EXIT, settingBean.getAutoExit());
		// commit writes to disk synchronously on the calling thread before returning.
		et.commit();
	}
}
