package com.android.jyc.privatemsg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.QuickContactBadge;

/**
 * 聊天气泡里的联系人头像，点击打开系统联系人卡片
 */
public class ContactBadge extends QuickContactBadge {

	public ContactBadge(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
