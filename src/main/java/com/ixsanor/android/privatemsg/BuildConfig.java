package com.ixsanor.android.privatemsg;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
