/*
 * Lists contacts as multi-select rows for picking contacts to add. Selection lives in itemState,
 * one 0 or 1 per position, plus a running choiceCount. A row click flips its entry, sends the new
 * count to the caller's handler as message 1, and redraws the list so getView repaints the row
 * colors and background. getItemState hands the array to the caller so it can read the picks.
 */
package com.android.jyc.privatemsg.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jyc.privatemsg.bean.ContactsBean;
import com.ixsanor.android.privatemsg.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

public class AddContactsAdapter extends BaseAdapter
{
	static final String TAG = AddContactsAdapter.class.getSimpleName();
	public Context context;
	public List<ContactsBean> list;
	// 判断联系人是否被选中的数组
	public int[] itemState;
	Handler handler;
	/**
	 * Kept in step with itemState by the click listener: it goes up by one when an entry goes from
	 * 0 to 1 and down by one when it goes back, so it equals the number of 1s.
	 */
	int choiceCount = 0;

	public AddContactsAdapter(List<ContactsBean> list, Context context,
			Handler handler)
	{
		this.list = list;
		this.context = context;
		this.handler = handler;
		// Sized once from the list, so positions are valid only for the list as it was here; a
		// list that grows later would index past the end of this array.
		itemState = new int[list.size()];
		for (int i = 0; i < itemState.length; i++)
		{
			itemState[i] = 0;
		}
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.
					item_constact_add, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_constact_item_name);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_constact_item_num);
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.ib_constact_item_avatar);
			holder.fl_checked = (FrameLayout) convertView.findViewById(R.id.fl_constact_item_checked);
			convertView.setTag(holder);  
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		final ContactsBean bean = list.get(position);
		// A null name or number leaves that text view as it was.
		if(bean.getContactsName() != null)
			holder.tv_name.setText(bean.getContactsName());
		if(bean.getContactsPhone() != null)
		{
			holder.tv_num.setText(bean.getContactsPhone());
		}
		// Without a contact id the default avatar is shown; otherwise the contact's content URI is
		// loaded by UrlImageViewHelper, with the default avatar as placeholder.
		if (bean.getContactsId() == null)
		{
			holder.iv_avatar.setImageResource(R.drawable.ic_avatar);
		} else
		{
			Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
					bean.getContactsId());
			UrlImageViewHelper.setUrlDrawable(holder.iv_avatar, photoUri.toString(),
				R.drawable.ic_avatar);
		}
		// 0 draws dark text on the gray selector, 1 draws light text on the blue checked selector.
		if(itemState[position] == 0)
		{
			holder.tv_name.setTextColor(context.getResources().getColorStateList(R.color.text_dark));
			holder.tv_num.setTextColor(context.getResources().getColorStateList(R.color.text_dark));
			convertView.setBackgroundResource(R.drawable.gray_list_selector);
		}else
		{
			holder.tv_name.setTextColor(context.getResources().getColor(R.color.light));
			holder.tv_num.setTextColor(context.getResources().getColor(R.color.light));
			convertView.setBackgroundResource(R.drawable.blue_alpha_checked_selector);
		}
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (itemState[position] == 0)
				{
					itemState[position] = 1;
					choiceCount++;
				}else
				{
					itemState[position] = 0;
					choiceCount--;
				}
				
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("count", choiceCount);
				msg.setData(data);
				msg.what = 1;
				// Sent before notifyDataSetChanged, with key "count" holding the total; for
				// example, checking two rows and then unchecking one sends 1, 2, then 1.
				handler.sendMessage(msg);
				AddContactsAdapter.this.notifyDataSetChanged();
			}
		});

		return convertView;
	}

	
	class ViewHolder
	{
		ImageView iv_avatar;
		TextView tv_name;
		TextView tv_num;
		FrameLayout fl_checked;

	}
	
	/**
	 * Returns the array itself, not a copy, so the caller sees later clicks and anything it writes
	 * changes what getView draws.
	 */
	public int[] getItemState()
	{
		return itemState;
	}
}
