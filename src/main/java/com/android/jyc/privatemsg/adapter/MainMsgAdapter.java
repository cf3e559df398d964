/*
 * Lists messages one per row with name, time, emoji-capable content and a count badge, and tracks
 * a per-row selection in itemState. Colors come from read state, send failure and selection, with
 * selection winning. The caller changes selection through the array from getItemState or through
 * uncheckAll, then repaints either the whole list or a single row with updateBackground.
 * resetItemState must follow any change in the list's size, because the array is sized from the
 * list. The action-mode flag is stored for the caller and is not read here.
 */
package com.android.jyc.privatemsg.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jyc.privatemsg.bean.MsgBean;
import com.android.jyc.privatemsg.util.TimeUtil;
import com.android.jyc.privatemsg.view.EmojiTextView;
import com.android.jyc.privatemsg.view.RoundImageView;
import com.ixsanor.android.privatemsg.R;

import java.util.List;

public class MainMsgAdapter extends BaseAdapter
{
	public Context context;

	public List<MsgBean> list;

	private int[] itemState;

	private boolean actionModeStarted;

	/**
	 * Reallocates a zeroed array at the list's current size, dropping every selection.
	 */
	public void resetItemState()
	{
		itemState = new int[list.size()];
		for (int i = 0; i < list.size(); i++)
			itemState[i] = 0;
	}

	public MainMsgAdapter(List<MsgBean> list, Context context)
	{
		this.list = list;
		this.context = context;
		itemState = new int[list.size()];
		for (int i = 0; i < list.size(); i++)
			itemState[i] = 0;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
			R.layout.item_main_msg, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// The time shown is the first five characters of TimeUtil.timeStr, so that string must be
		// at least five long or substring throws.
		MsgBean msgBean = list.get(position);
		
		
		// 名字
		holder.tv_name.setText(msgBean.getName() + "");
		// 时间
		holder.tv_time.setText(TimeUtil.timeStr(msgBean.getTime()).substring(0, 5)+"");
		// 写入信息
		holder.tv_content.setImgText(msgBean.getContent()+"");
		
		
		ColorStateList csl = context.getResources().getColorStateList(
				R.color.msg_readed);
		// Unread gives msg_unread text on the white_blue_selector item background, read gives
		// msg_readed on gray_5; a send failure then replaces the text color with msg_fail.
		if (msgBean.getHasRead() == 0)
		{
			csl = context.getResources().getColorStateList(
					R.color.msg_unread);
			holder.rl_item
					.setBackgroundResource(R.drawable.white_blue_selector);
		}else
		{
			csl = context.getResources().getColorStateList(
					R.color.msg_readed);
			holder.rl_item.setBackgroundColor(context.getResources()
					.getColor(R.color.gray_5));
		}
		if(msgBean.sendFail == 1)
			csl = context.getResources().getColorStateList(
					R.color.msg_fail);
		holder.tv_content.setTextColor(csl);
		
		
		
		// 未读条数
		holder.tv_count.setText(msgBean.getId() + "");
		// The badge shows the getId() value and is visible only above 1, e.g. 3 shows "3" while 1
		// hides it.
		if (msgBean.getId() > 1)
			holder.tv_count.setVisibility(View.VISIBLE);
		else
			holder.tv_count.setVisibility(View.GONE);

		int resId;
		// Selected rows get white text and a transparent item background so the row's
		// blue_alpha_selector2 shows through, overriding the read or unread look.
		if (itemState[position] == 1)
		{
			resId = R.drawable.blue_alpha_selector2;
			holder.tv_content.setTextColor(context.getResources().getColor(R.color.white));
			holder.rl_item.setBackgroundColor(Color.TRANSPARENT);
		} else
		{
			resId = R.drawable.blue_alpha_selector;
		}
		convertView.setBackgroundResource(resId);

		return convertView;
	}

	class ViewHolder
	{
		RelativeLayout rl_item;
		RoundImageView iv_avatar;
		TextView tv_name;
		EmojiTextView tv_content;
		TextView tv_time;
		TextView tv_count;

		public ViewHolder(View item)
		{
			rl_item = (RelativeLayout) item.findViewById(R.id.rl_main_item);
			tv_name = (TextView) item.findViewById(R.id.tv_main_name);
			tv_time = (TextView) item.findViewById(R.id.tv_main_time);
			tv_content = (EmojiTextView) item.findViewById(R.id.tv_main_content);
			tv_count = (TextView) item.findViewById(R.id.tv_main_count);
			iv_avatar = (RoundImageView) item.findViewById(R.id.iv_main_avatar);
		}
	}

	/**
	 * Repaints just the given row view's background from itemState without a full rebind; text
	 * color is not updated.
	 */
	public void updateBackground(int position, View view)
	{
		Drawable dw;
		int resId;
		if (itemState[position] == 1)
		{
			resId = R.drawable.blue_alpha_selector2;
		} else
		{
			resId = R.drawable.blue_alpha_selector;
		}
		dw = context.getResources().getDrawable(resId);

		view.setBackgroundDrawable(dw);
	}

	/**
	 * Counts entries equal to 1; an empty list gives 0.
	 */
	public int getCheckedItemCount()
	{
		int cnt = 0;
		for (int s : itemState)
			if (s == 1)
				cnt++;
		return cnt;
	}

	public void uncheckAll()
	{
		for (int i = 0; i < itemState.length; i++)
			itemState[i] = 0;
	}

	/**
	 * Returns the array itself, not a copy, so caller writes change what getView and
	 * updateBackground draw.
	 */
	public int[] getItemState()
	{
		return itemState;
	}

	public boolean isActionModeStart()
	{
		return actionModeStarted;
	}

	public void setActionModeState(boolean flag)
	{
		actionModeStarted = flag;
	}
}
