package com.android.jyc.privatemsg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 会话列表的头像控件
 */
public class RoundImageView extends ImageView {

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
