package com.android.jyc.privatemsg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.jyc.privatemsg.bean.ImageBean;

/**
 * 表情面板：每格显示ImageBean.emojis里的一个表情，tag为对应的符号，
 * getItemId返回表情图片的资源id。
 */
public class EmojiAdapter extends BaseAdapter {
	private Context context;

	public EmojiAdapter(Context context, View.OnClickListener listener) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return ImageBean.emojis.length;
	}

	@Override
	public Object getItem(int position) {
		return ImageBean.emojisChar[position];
	}

	@Override
	public long getItemId(int position) {
		return ImageBean.emojis[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER);
		}
		iv.setImageResource(ImageBean.emojis[position]);
		iv.setTag(ImageBean.emojisChar[position]);
		return iv;
	}
}
