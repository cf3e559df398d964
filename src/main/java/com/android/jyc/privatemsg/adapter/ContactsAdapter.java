/*
 * Shows contacts as rows that flip in 3D on tap, turning the name and number into a panel with
 * message and call buttons, and back again. Each getView rebinds a recycled row, resets it to the
 * unflipped face, loads the avatar, and builds a fresh two-stage rotation plus click handlers
 * bound to that row's holder and contact. A tap on the row plays the first stage, whose end
 * listener swaps the faces and starts the second. A long press is reported to the caller's handler
 * as message 1 with the row position; the buttons dial the number or open MsgActivity for the
 * contact.
 */
package com.android.jyc.privatemsg.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jyc.privatemsg.activity.MsgActivity;
import com.android.jyc.privatemsg.bean.ContactsBean;
import com.android.jyc.privatemsg.util.CallUtil;
import com.android.jyc.privatemsg.util.Rotate3dAnimation;
import com.ixsanor.android.privatemsg.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

public class ContactsAdapter extends BaseAdapter
{
	static final String TAG = ContactsAdapter.class.getSimpleName();
	Context context;
	public List<ContactsBean> list;
	Handler handler;

	public ContactsAdapter(List<ContactsBean> list, Context context,
			Handler handler)
	{
		this.list = list;
		this.context = context;
		this.handler = handler;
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
		final ViewHolder holder;
		final ContactsBean bean = list.get(position);
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_contacts, null);
			
			holder = new ViewHolder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_contacts_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_contacts_name);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_contacts_phone);
			holder.ll_contact = (LinearLayout) convertView.findViewById(R.id.ll_contacts_contact);
			holder.ib_msg = (ImageButton) convertView.findViewById(R.id.ib_contacts_msg);
			holder.ib_phone = (ImageButton) convertView.findViewById(R.id.ib_contacts_call);
			holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_contacts_item);
			holder.fl_item = (FrameLayout) convertView.findViewById(R.id.fl_contacts_item);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Concatenating with "" turns a null name or number into the text "null" instead of
		// throwing.
		holder.tv_name.setText(bean.getContactsName()+"");
		holder.tv_phone.setText(bean.getContactsPhone()+"");
		// A recycled row may have been flipped for another contact: it starts unflipped.
		holder.ll_contact.setVisibility(View.GONE);
		holder.tv_name.setVisibility(View.VISIBLE);
		holder.tv_phone.setVisibility(View.VISIBLE);
		if ((bean.getPhotoPath() == null || bean.getPhotoPath().equals("")))
		{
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
		} else
		{
			UrlImageViewHelper.setUrlDrawable(holder.iv_avatar, "file://"+bean.getPhotoPath(),
				R.drawable.ic_avatar);
		}
		
		// measure(0,0) gives a measured width even before layout, so centerX is half of it (a 400
		// px row gives 200), while centerY uses the current laid-out height instead.
		holder.fl_item.measure(0,0);
		final float centerX = holder.fl_item.getMeasuredWidth() / 2.0f;
		final float centerY = holder.fl_item.getHeight() / 2.0f;
		// First half of the flip, with angles 0 and 90, accelerating over 200 ms so the row ends
		// edge-on.
		final Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90,
				centerX, centerY, 200.0f, true);
		rotation.setDuration(200);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation arg0)
			{

			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{

			}

			@Override
			public void onAnimationEnd(Animation arg0)
			{
				// The face swap and the second half run in a posted Runnable, after this end
				// callback has returned.
				holder.fl_item.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Whichever face is showing is swapped for the other, so taps alternate
						// between the name and number face and the button panel.
						if(holder.ll_contact.getVisibility() == View.VISIBLE)
						{
							holder.ll_contact.setVisibility(View.GONE);
							holder.tv_name.setVisibility(View.VISIBLE);
							holder.tv_phone.setVisibility(View.VISIBLE);
						} else if(holder.ll_contact.getVisibility() == View.GONE)
						{
							holder.ll_contact.setVisibility(View.VISIBLE);
							holder.tv_name.setVisibility(View.GONE);
							holder.tv_phone.setVisibility(View.GONE);
						}
						
						// Second half, with angles -90 and 0, decelerating over 200 ms so the
						// newly shown face turns back into view.
						final Rotate3dAnimation rotationAnimation = new Rotate3dAnimation(
								-90, 0, centerX, centerY, 200.0f, false);
						rotationAnimation.setDuration(200);
						rotationAnimation
								.setInterpolator(new DecelerateInterpolator());
						holder.fl_item.startAnimation(rotationAnimation);
					}
				});
			}
		});

		holder.rl_item.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// Each rebind builds a new rotation, so a tap uses the animation and centers made
				// for this row's current contact.
				holder.fl_item.startAnimation(rotation);
			}
		});
		
		holder.ib_msg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
			}
		});
		
		holder.ib_phone.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				CallUtil callUtil = new CallUtil(bean.getContactsPhone(), context);
				callUtil.call();
			}
		});
		
		// Passes the contact both as separate name and number extras and as the whole bean under
		// "user", with "private_mode" set to true.
		holder.ib_msg.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context,MsgActivity.class);
				intent.putExtra("name", bean.getContactsName());
				intent.putExtra("phoneNum", bean.getContactsPhone());
				intent.putExtra("user", bean);
				intent.putExtra("private_mode", true);
				context.startActivity(intent);
			}
		});
		
		// Returning true consumes the long press so the tap flip does not also run; the message
		// key "position" gives the pressed row.
		holder.rl_item.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("position", position);
				msg.what = 1;
				msg.setData(data);
				handler.sendMessage(msg);
				holder.rl_item.requestFocus();
				return true;
			}
		});
		
		return convertView;
	}

	class ViewHolder
	{
		ImageView iv_avatar;
		TextView tv_name;
		TextView tv_phone;
		LinearLayout ll_contact;
		ImageButton ib_msg,ib_phone;
		RelativeLayout rl_item;
		FrameLayout fl_item;
	}
	
}
