/*
 * Renders a list of MsgBean as chat bubbles: a message whose type equals
 * Constants.SMS_TYPE_RECEIVE uses the left bubble layout, and every other type uses the right one.
 * Each row keeps a view holder in its tag, so a recycled row skips findViewById. The message type
 * also serves as the view type, so ListView hands back only rows of the same kind. A long press on
 * a bubble reports the row position to the handler supplied by the owner.
 */
package com.android.jyc.privatemsg.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jyc.privatemsg.bean.MsgBean;
import com.android.jyc.privatemsg.util.Constants;
import com.android.jyc.privatemsg.util.TimeUtil;
import com.android.jyc.privatemsg.view.EmojiTextView;
import com.ixsanor.android.privatemsg.R;

import java.util.List;

/**
 * 加密短信聊天列表适配器
 * 
 */
public class MsgTalkAdapter extends BaseAdapter {
	/**
	 * The adapter reads this list on every call, so after changing it the owner must call
	 * notifyDataSetChanged before the rows match.
	 */
	public List<MsgBean> list; // 消息列表
	public Context context; // 上下文引用
	public Handler handler; // 和Activity交互的handler
	public MsgTalkAdapter(List<MsgBean> list, Context context, Handler handler) {
		this.list = list;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// ListView requires every value from getItemViewType to be below this count, so message
		// types must stay within 0 to 2.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Because each type gets its own recycled rows, the tag cast in getView always finds the
		// holder class that the branch expects.
		return list.get(position).getType();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MsgBean msg = list.get(position);
		// 类型2为收到的消息，显示在左侧
		if (getItemViewType(position) == Constants.SMS_TYPE_RECEIVE) {
			ViewHolderLeft holderLeft = null;
			// On first use the row is inflated and its child views are cached in a holder stored
			// as the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.msg_bubble_left, null);
				holderLeft = new ViewHolderLeft();
				holderLeft.rl_receive = (LinearLayout) convertView.findViewById(R.id.rl_msgitem_receive);
				holderLeft.tv_content = (EmojiTextView) convertView.findViewById(R.id.tv_msgitem_receive_content);
				holderLeft.tv_time = (TextView) convertView.findViewById(R.id.tv_msgitem_receive_time);
				convertView.setTag(holderLeft);
			} else {
				holderLeft = (ViewHolderLeft) convertView.getTag();
			}
			holderLeft.tv_content.setImgText(msg.getContent());
			holderLeft.tv_time.setText(TimeUtil.timeStr(msg.getTime()));
			// The listener is set again on every bind, so a recycled row reports its current
			// position and not the one it was first built for.
			longClick(holderLeft.rl_receive, position);
		} else {
			ViewHolderRight holderRight = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.msg_bubble_right, null);
				holderRight = new ViewHolderRight();
				holderRight.rl_send = (LinearLayout) convertView.findViewById(R.id.rl_msgitem_send);
				holderRight.tv_content = (EmojiTextView) convertView.findViewById(R.id.tv_msgitem_send_content);
				holderRight.tv_time = (TextView) convertView.findViewById(R.id.tv_msgitem_send_time);
				convertView.setTag(holderRight);
			} else {
				holderRight = (ViewHolderRight) convertView.getTag();
			}
			// Concatenating an empty string turns a null content into the text null instead of
			// passing null on.
			holderRight.tv_content.setImgText(msg.getContent() + "");
			holderRight.tv_time.setText(TimeUtil.timeStr(msg.getTime()));
			// A sendFail of 1 shows the text in red. Both branches set a colour because a recycled
			// row would otherwise keep the red from an earlier failed message.
			if (msg.sendFail == 1) {
				holderRight.tv_content.setTextColor(context.getResources().getColor(R.color.red_2));
			} else {
				holderRight.tv_content.setTextColor(context.getResources().getColor(R.color.black));
			}
			longClick(holderRight.rl_send, position);
		}
		return convertView;
	}

	class ViewHolderLeft {
		LinearLayout rl_receive;
		EmojiTextView tv_content;
		TextView tv_time;
	}

	class ViewHolderRight {
		LinearLayout rl_send;
		EmojiTextView tv_content;
		TextView tv_time;
	}

	/**
	 * On a long press, sends a Message with what 3 and a Bundle holding the position under
	 * "location". Returning false leaves the long click unconsumed.
	 */
	private void longClick(View view, final int position) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Message msg = new Message();
				msg.what = 3;
				Bundle data = new Bundle();
				data.putInt("location", position);
				msg.setData(data);
				handler.sendMessage(msg);
				return false;
			}
		});
	}
}
