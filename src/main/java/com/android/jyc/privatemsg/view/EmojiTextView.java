package com.android.jyc.privatemsg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.jyc.privatemsg.bean.ImageBean;

public class EmojiTextView extends TextView {

	private Context context;
	
	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public EmojiTextView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 将字符串中的表情符号替换成图片
	 * @param text
	 */
	public void setImgText(String text){
		int index;
		// Spans cover the original characters, so the underlying text is kept unchanged.
		SpannableString spannableString = new SpannableString(text);
		// emojis and emojisChar are parallel arrays: index i pairs a drawable with its text code.
		for (int i = 0; i < ImageBean.emojis.length; i++) {
			// Starts below zero because each search adds the code length back. Later searches
			// resume after the previous match; a match inside an earlier sign (":-)" in "O:-)")
			// is skipped, so spans never overlap.
			index = 0 - ImageBean.emojisChar[i].length();  //使首次查找从0开始
			do {
				index = text.indexOf(ImageBean.emojisChar[i], index+ImageBean.emojisChar[i].length());
				if (index != -1 && spannableString.getSpans(index, index+ImageBean.emojisChar[i].length(), ImageSpan.class).length == 0) {
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),ImageBean.emojis[i]);
					ImageSpan imageSpan = new ImageSpan(context, bitmap);
					spannableString.setSpan(imageSpan, index, index+ImageBean.emojisChar[i].length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //用imageSpan替换掉原字符。 
				}
			} while (index != -1);
		}
		setText(spannableString);
	}

}
