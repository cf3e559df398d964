/*
 * Stores and reads boolean flags in the private "settings_prefs" preferences file through one
 * shared instance. getInstance creates that instance lazily under a lock and returns the same one
 * afterwards, so the context passed on the first call is used for every later read and write.
 */
package com.android.jyc.privatemsg.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类
 */
public class SpfUtils {
    public static final String SETTING_SHOW_GUIDE = "show_guide";
    private static SpfUtils spfUtils;
    private static Object syncObject = new Object();
    private final String SETTINGS = "settings_prefs";
    private Context context;

    public SpfUtils(Context context) {
        this.context = context;
    }

    public static SpfUtils getInstance(Context context) {
        synchronized (syncObject) {
            if (spfUtils != null) {
                return spfUtils;
            } else {
                spfUtils = new SpfUtils(context);
                return spfUtils;
            }
        }
    }

    /**
     * 保存Setting下的数据
     *
     * @param key
     * @param value
     * @return
     */
    public boolean putBooleanValueForSetting(String key, boolean value) {
        SharedPreferences settingPrefs = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // Returns commit's result, which is true when the value was written.
        return settingPrefs.edit().putBoolean(key, value).commit();
    }

    /**
     * 取出Settings下的数据
     *
     * @param key
     * @return
     */
    public boolean getBooleanValueForSetting(String key) {
        SharedPreferences settingPrefs = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // Only the guide flag defaults to true, so the guide shows until false is stored; any
        // other unset key reads as false.
        if (key.equals(SETTING_SHOW_GUIDE)) {    //初始为true
            return settingPrefs.getBoolean(key, true);
        } else {                                                 //默认false
            return settingPrefs.getBoolean(key, false);
        }
    }

}
