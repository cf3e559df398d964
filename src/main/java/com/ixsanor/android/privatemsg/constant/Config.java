/*
 * Constant paths for the image and contact avatar disk caches, plus the key that records whether
 * private mode is active.
 */
package com.ixsanor.android.privatemsg.constant;

public class Config {
    /**
     * 此项目的缓存图片位置
     */
    public static final String DISK_CACHE_DIR = "CAHCE/com.ixsanor.android.privatemsg/.cache";
    /**
     * 此项目的联系人头像缓存位置
     */
    public static final String DISK_AVATAR_DIR = "CAHCE/com.ixsanor.android.privatemsg/.avatar";
    /**
     * 此项目记录进入私密模式的变量
     */
    public static final String PRIV_MODE = "private_mode";


}
