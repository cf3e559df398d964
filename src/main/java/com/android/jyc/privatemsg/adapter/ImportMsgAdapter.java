/*
 * Lists groups of messages, one row per inner list, showing the first message's name and content
 * and the group size. Row colors follow the first message's read and send-fail state and the row's
 * entry in itemState. Selection is only read and bulk-set here: checkAll, uncheckAll and
 * getItemState let the caller change it, and getCheckedItemCount counts it and refreshes the
 * checkAll flag. The action-mode flag is stored for the caller and is not read by getView.
 */
package com.android.jyc.privatemsg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jyc.privatemsg.bean.MsgBean;
import com.ixsanor.android.privatemsg.R;

import java.util.List;

public class ImportMsgAdapter extends BaseAdapter
{
	public Context context;
	public boolean checkAll = false;
	// 每个表项的选择状态数组
	private int[] itemState;
	// 是否是编辑模式
	private boolean actionModeStarted;
	public List<List<MsgBean>> list;

	public ImportMsgAdapter(List<List<MsgBean>> list, Context context)
	{
		this.list = list;
		this.context = context;
		// One entry per group, sized from the list here, so the list must not grow afterwards or
		// later positions index past the array.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.
					item_main_msg, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Each inner list must hold at least one message, since get(0) supplies the row's name,
		// content and state.
		MsgBean msgBean = list.get(position).get(0);

		holder.tv_name.setText(msgBean.getName() + "");
		// The group size goes into the view with id tv_main_time, restyled large and green on
		// every bind.
		holder.tv_count.setText(list.get(position).size()+"");
		holder.tv_count.setTextColor(context.getResources().getColor(R.color.green_2));
		holder.tv_count.setTextSize(30);
		holder.tv_count.setPadding(0, 10, 15, 0);
		holder.tv_content.setText(msgBean.getContent() + "");
		
		// Unread gives blue content and a blue_3 item background; a send failure then overrides
		// the text to red.
		if (msgBean.getHasRead() == 0)
		{
			holder.tv_content.setTextColor(context.getResources().getColor(
					R.color.blue_2));
			holder.rl_item.setBackgroundColor(context.getResources().getColor(
					R.color.blue_3));
		}
		
		if(msgBean.sendFail == 1)
		{
			holder.tv_content.setTextColor(context.getResources().getColor(
					R.color.red_2));
		}

		int resId;
		// A selected row uses selector2 with light text, which overrides both the unread and the
		// failed colors.
		if (itemState[position] == 1)
		{
			resId = R.drawable.blue_alpha_selector2;
			holder.tv_content.setTextColor(context.getResources().getColor(R.color.light));
		} else
		{
			resId = R.drawable.blue_alpha_selector;
			// An unread or failed message keeps its blue or red from above.
			if (msgBean.getHasRead() != 0 && msgBean.sendFail != 1)
				holder.tv_content.setTextColor(context.getResources().getColorStateList(R.color.msg_readed));
		}
		convertView.setBackgroundResource(resId);

		return convertView;
	}

	class ViewHolder
	{
		RelativeLayout rl_item;
		TextView tv_name;
		TextView tv_count;
		TextView tv_content;

		public ViewHolder(View convertView)
		{
			rl_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_main_item);
			tv_name = (TextView) convertView.findViewById(R.id.tv_main_name);
			tv_count = (TextView) convertView.findViewById(R.id.tv_main_time);
			tv_content = (TextView) convertView
					.findViewById(R.id.tv_main_content);
		}
	}

	/**
	 * 判断状态为选中的列表项的个数
	 */
	public int getCheckedItemCount()
	{
		int cnt = 0;
		for (int s : itemState)
		{
			if (s == 1)
				cnt++;
		}
		// Sets checkAll only when every entry is 1, e.g. 3 of 3 gives true and 2 of 3 false; with
		// no rows 0 equals 0, so it is true.
		if(cnt == itemState.length)
			checkAll = true;
		else
			checkAll = false;
		return cnt;
	}
	
	// 全不选中
	public void uncheckAll()
	{
		for(int i = 0;i < itemState.length;i++)
			itemState[i] = 0;
	}
	
	// 全部选中
	public void checkAll()
	{
		for(int i = 0;i < itemState.length;i++)
			itemState[i] = 1;
	}
	
	/**
	 * Returns the array itself, so writes by the caller show on the next redraw.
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
