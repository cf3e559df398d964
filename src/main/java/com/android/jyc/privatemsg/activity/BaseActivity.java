package com.android.jyc.privatemsg.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 所有带ActionBar界面的基类
 */
public class BaseActivity extends FragmentActivity {
}
