/*
 * Shows one SMS conversation as a list of chat bubbles and sends new messages typed in an input
 * box with an emoji grid. onCreate takes the contact either from a serialized extra or from the
 * number in the intent's data URI. loadData then reads a page of messages on a worker thread and
 * hands it to the Handler, which replaces the rows or puts older rows in front of them. Scrolling
 * to the top asks for the next page, using the current row count as the offset. Sending stores the
 * row, appends it, and sends each SMS part with a PendingIntent whose result comes back to
 * sendBroadcastReceiver. Incoming-message broadcasts and restarts call refresh, which rereads the
 * newest page, and the unsent draft is kept in shared preferences under the conversation's number.
 */
package com.android.jyc.privatemsg.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.jyc.privatemsg.adapter.EmojiAdapter;
import com.android.jyc.privatemsg.bean.ContactsBean;
import com.android.jyc.privatemsg.bean.MsgBean;
import com.android.jyc.privatemsg.util.CallUtil;
import com.android.jyc.privatemsg.util.Constants;
import com.android.jyc.privatemsg.util.ContactUtil;
import com.android.jyc.privatemsg.util.DBUtil;
import com.android.jyc.privatemsg.util.SPUtil;
import com.android.jyc.privatemsg.util.TimeUtil;
import com.android.jyc.privatemsg.util.Utils;
import com.android.jyc.privatemsg.view.ContactBadge;
import com.android.jyc.privatemsg.view.EmojiTextView;
import com.ixsanor.android.privatemsg.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {
	/**
	 * Public and static; onStart sets it to loadData, while onStop and a URI-started onCreate set
	 * it to false.
	 */
	public static boolean isOnScreen = false;

	private ListView lv;
	private EditText et_msg;
	private FrameLayout fl_sendmsg;
	// The number of the conversation on screen, for the receivers; each screen keeps its own in
	// talkPhoneNum, which a screen opened later cannot overwrite.
	public static String phoneNum;
	private String talkPhoneNum;
	/**
	 * Created once, in handler case 0. Cases 1, 2 and 4 and sendMsg only swap its list and notify
	 * it, so they need case 0 to have run first.
	 */
	private MsgTalkAdapter adapter;
	public static String TAG = "MsgActivity";
	// 是否等待数据加载完毕
	public boolean isWaitForData = false;
	/**
	 * Decides prv_lv, the avatar click target, whether the contact badge is bound to a number, and
	 * whether onRestart may close the screen.
	 */
	private boolean privateMode = false;
	// 离开界面的时间
	long leaveTime;

	private BitmapDrawable bmp_me;
	private BitmapDrawable bmp_you;

	// 已加载条数（查询偏移）
	private int offset = 0;
	// 当前可见item的index
	private int firstVisiIndex = 0;
	// 存储查询完成得到的数据list
	List<MsgBean> list_load;
	// 联系人
	private ContactsBean you, me;
	// 存放数据
	List<MsgBean> list = new ArrayList<MsgBean>();
	/**
	 * Pixel size from R.dimen.img_size_msg; regetAvatar passes it as both the width and the height
	 * when decoding each avatar.
	 */
	int avatarSize;

	// true:从数据库读取短信，false:不读取数据库
	private boolean loadData = false;
	// 是否有下一页
	public boolean hasnextpage;

	private GridView gv_emoji;
	private ImageButton ib_emoji;
	private ImageView iv_send;
	private EmojiAdapter emojiAdapter;

	/**
	 * 1 for a private contact and 0 otherwise; it is passed with each message read, insert and
	 * update so that they all use the same level.
	 */
	private int prv_lv;
	private String name;
	/**
	 * Set by getView to the contact's content URI when the contact has no photo path;
	 * refreshAvatar uses it to take the cached bitmap and drop it from UrlImageViewHelper's cache.
	 */
	private String avatar_url;
	private String myAvatarPath;
	/**
	 * Progress item from the options menu. It stays null until onCreateOptionsMenu runs, and
	 * onCreate calls loadData before that, which is why loadData and handler case 0 check it for
	 * null.
	 */
	private MenuItem loadingItem;

	/**
	 * The contact comes from one of two launches. One is a ContactsBean extra named user, along
	 * with name, phoneNum and private_mode extras. The other is an intent whose data URI holds the
	 * number after the first colon; there the name is looked up and the private status comes from
	 * ContactUtil.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		// 取出联系人
		you = (ContactsBean) getIntent().getSerializableExtra("user");
		if (you == null) {
			isOnScreen = false;
			// 取出电话号码
			you = new ContactsBean();
			String uri = getIntent().getData().toString();
			// Example: for a data URI of sms:+1%20555, the text after the first colon is +1%20555.
			// Decoding gives +1 555, and removing spaces and plus signs then gives 1555.
			phoneNum = uri.substring(uri.indexOf(":") + 1);
			// 非私密联系人才读取数据库
			loadData = !ContactUtil.isPrivateContact(this, phoneNum);
			try {
				phoneNum = URLDecoder.decode(phoneNum, "utf-8");
				phoneNum = phoneNum.replaceAll(" ", "");
				if (phoneNum.indexOf("+") >= 0)
					phoneNum = phoneNum.replace("+", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			you.setContactsPhone(phoneNum);
			// you is replaced by the returned bean, and its name becomes the title below.
			you = new DBUtil(this).getPeopleNameFromPerson(you);
			name = you.getContactsName();
			privateMode = ContactUtil.isPrivateContact(this, phoneNum);
		} else {
			loadData = true;
			name = getIntent().getStringExtra("name");
			phoneNum = getIntent().getStringExtra("phoneNum");
			privateMode = getIntent().getBooleanExtra("private_mode", false);
		}
		talkPhoneNum = phoneNum;
		prv_lv = (privateMode ? 1 : 0);
		if (name == null || name.equals(""))
			setTitle(phoneNum);
		else
			setTitle(name);
		// 头像大小
		avatarSize = getResources().getDimensionPixelOffset(
				R.dimen.img_size_msg);

		setupActionBar();
		// createView must run before loadData, because loadData sets the transcript mode on lv,
		// which createView looks up.
		createView();
		loadData();
		// The receivers stay registered until onDestroy, so a send result that arrives while the
		// screen is in the background still marks its row.
		IntentFilter sendFilter = new IntentFilter(
				Constants.ACTION_SEND_MSG_RESULT);
		registerReceiver(sendBroadcastReceiver, sendFilter);

		IntentFilter receiveFilter = new IntentFilter(
				Constants.ACTION_RECEIVE_MSG);
		registerReceiver(receiveBroadcastReceiver, receiveFilter);
	}

	/**
	 * Send starts out not clickable until the watcher sees text. The saved draft is set last and
	 * passes through the same watcher, so a non-empty draft enables the button at once.
	 */
	private void createView() {
		lv = (ListView) findViewById(R.id.lv_msg_talk);
		gv_emoji = (GridView) findViewById(R.id.gv_msg_emoji);
		emojiAdapter = new EmojiAdapter(this, this);
		gv_emoji.setAdapter(emojiAdapter);
		gv_emoji.setOnItemClickListener(emojiClick);
		ib_emoji = (ImageButton) findViewById(R.id.ib_msg_emoji);
		ib_emoji.setOnClickListener(this);
		et_msg = (EditText) findViewById(R.id.et_msg_msg);
		fl_sendmsg = (FrameLayout) findViewById(R.id.fl_msg_send);
		iv_send = (ImageView) findViewById(R.id.iv_msg_send);
		fl_sendmsg.setOnClickListener(this);
		lv.setOnScrollListener(this);

		fl_sendmsg.setClickable(false);
		et_msg.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (et_msg.getText().toString().length() > 0) {
					fl_sendmsg.setClickable(true);
					iv_send.setBackgroundResource(R.drawable.ic_send);
				} else {
					fl_sendmsg.setClickable(false);
					iv_send.setBackgroundResource(R.drawable.ic_send_gray);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		et_msg.setText(getSavedMsg());
	}

	/**
	 * The clicked cell's tag holds the text sign that is inserted, and the grid hides again after
	 * each pick.
	 */
	private AdapterView.OnItemClickListener emojiClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			insertEmoji(position, view.getTag().toString());
			showEmoji(false);
		}
	};

	/**
	 * The sign text stays in the field, so getText().toString() later sends it as plain text,
	 * while an ImageSpan draws the picture over it. The adapter's item id at this position is used
	 * as the drawable resource id.
	 */
	private void insertEmoji(int position, String sign) {
		SpannableString ss = new SpannableString(sign);
		Bitmap b = BitmapFactory
				.decodeResource(getResources(),
						(int) emojiAdapter.getItemId(position));
		Drawable drawable = new BitmapDrawable(getResources(), b);
		drawable.setBounds(0, 0, b.getWidth(), b.getHeight());// 这里设置图片的大小
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
		ss.setSpan(span, 0, sign.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Inserts at the selection start; any selected text is kept rather than replaced.
		et_msg.getText().insert(et_msg.getSelectionStart(), ss);
	}

	/**
	 * Showing makes the grid visible before it slides up. Hiding slides it down first and sets
	 * GONE only when the 300 ms animation ends, so the grid stays drawn during the exit.
	 */
	public void showEmoji(boolean show) {
		Animation anim_emoji;
		if (show) {
			gv_emoji.setVisibility(View.VISIBLE);
			ib_emoji.setImageResource(R.drawable.ic_ime_dark);
			anim_emoji = AnimationUtils
					.loadAnimation(this, R.anim.slide_up_enter2);
		} else {
			ib_emoji.setImageResource(R.drawable.emoji_btn);
			anim_emoji = AnimationUtils
					.loadAnimation(this, R.anim.slide_down_exit);
			anim_emoji.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					gv_emoji.setVisibility(View.GONE);
				}
			});
		}
		anim_emoji.setDuration(300);
		gv_emoji.startAnimation(anim_emoji);
	}

	/**
	 * Reads on a worker thread and posts the result to handler. It posts what 0 while list is
	 * still empty, so the first load replaces everything, and what 1 otherwise, so an older page
	 * goes in front. For private contacts the read is skipped and an empty list is posted.
	 */
	private void loadData() {
		// Normal mode follows new rows only when the last row is already shown, so putting a page
		// in front does not jump to the bottom.
		lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		if (loadingItem != null)
			loadingItem.setVisible(true);
		// 开始读取数据. Set before the thread starts, so that a second scroll event cannot load
		// the same page again.
		isWaitForData = true;
		new Thread() {
			public void run() {
				// Avatars are decoded here, off the UI thread, before the rows are posted.
				regetAvatar();
				// 私密联系人无需读取数据库
				if (!loadData) {
					list_load = new ArrayList<MsgBean>();
				} else {
					list_load = new DBUtil(MsgActivity.this).getMsgList(
							talkPhoneNum, offset, false, prv_lv, null);
				}
				if (list.size() == 0) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
				// 已经读取完成
				isWaitForData = false;
			}
		}.start();
	}

	// 重新加载数据
	private void refresh() {
		// Only for database-backed conversations: it resets offset to 0, rereads the newest page
		// and posts what 2, which replaces the rows and scrolls to the end. Marking the newest row
		// read happens after that post.
		if (loadData) {
			loadingItem.setVisible(true);
			new Thread() {
				public void run() {
					// 重新开始读取数据
					offset = 0;
					isWaitForData = true;
					DBUtil db = new DBUtil(MsgActivity.this);
					list_load = db.getMsgList(talkPhoneNum, offset, false, prv_lv,
							null);
					handler.sendEmptyMessage(2);
					// 已经读取完成
					isWaitForData = false;
					// 第一条消息未读时，标记为已读并更新数据库。
					if (list_load != null && list_load.size() > 0) {
						MsgBean msgBean = list_load.get(0);
						if (msgBean.getHasRead() == 0) {
							msgBean.setHasRead(1);
							db.updateMsg(msgBean, prv_lv);
						}
					}
				};
			}.start();
		}
	}

	/**
	 * Created without a Looper argument on the activity's thread, so the cases below run on the UI
	 * thread, where the list and the adapter are changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 更新listview
				if (loadingItem != null)
					loadingItem.setVisible(false);
				if (list_load != null) {
					// 30 or more rows count as a full page, which lets onScrollStateChanged ask
					// for another.
					if (list_load.size() >= 30)
						hasnextpage = true;
					else
						hasnextpage = false;
					list.clear();
					list.addAll(list_load);
					// The adapter gets this handler, so long clicks on rows post what 3 back here.
					adapter = new MsgTalkAdapter(list, MsgActivity.this, this);
					lv.setAdapter(adapter);
					// 默认定位到最后一项
					if (list.size() > 1)
						lv.setSelection(list.size() - 1);
				}
				break;
			case 1: // 更新listview
				loadingItem.setVisible(false);
				if (list_load != null) {
					if (list_load.size() >= 30)
						hasnextpage = true;
					else
						hasnextpage = false;
					// Example: 30 older rows arrive while 50 are shown. i is 30, list becomes 80
					// rows with the new page first, and selecting 29 keeps the view at the last
					// new row, just above the rows that were being read.
					int i = list_load.size();
					list_load.addAll(list);
					// From here on, list and list_load are the same object until the next load
					// assigns a new list_load.
					list = list_load;
					adapter.list = list;
					adapter.notifyDataSetChanged();
					lv.setSelection((i > 1 ? i - 1 : i));
				}
				break;
			case 2: // 更新listview
				loadingItem.setVisible(false);
				// ALWAYS_SCROLL keeps the list at the bottom as rows change, so a message that has
				// just arrived is shown.
				lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				if (list_load != null) {
					if (list_load.size() >= 30)
						hasnextpage = true;
					else
						hasnextpage = false;
					list.clear();
					list.addAll(list_load);
					adapter.list = list;
					adapter.notifyDataSetChanged();
					lv.smoothScrollToPosition(list.size());
				}
				break;
			case 3:
				// Position of the long-clicked row, put into the bundle by
				// MsgTalkAdapter.longClick.
				int location = msg.getData().getInt("location");
				showMenu(location);
				break;
			case 4:
				// Posted by refreshAvatar after you and the avatar bitmaps were reloaded; the rows
				// redraw with them and the title takes the reloaded name.
				adapter.notifyDataSetChanged();
				setTitle(you.getContactsName());
			default:
				break;
			}
		}
	};

	/****** actionbar **********/
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.msg, menu);
		loadingItem = menu.findItem(R.id.action_msg_pb);
		loadingItem.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			b = true;
			break;
		case R.id.action_msg_callphone:
			CallUtil callUtil = new CallUtil(talkPhoneNum, this);
			callUtil.call();
		default:
			b = super.onOptionsItemSelected(item);
			break;
		}
		return b;
	}

	// 滑动listview回调
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstVisiIndex = firstVisibleItem;
	}

	/**
	 * Any scroll-state change while the first row is visible, no load is running and the last page
	 * was full starts loading the next older page. offset becomes the row count, so with 30 rows
	 * shown it is 30.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!isWaitForData && firstVisiIndex == 0 && hasnextpage == true) {
			offset = list.size();
			loadData();
		}
	}

	public void onClick(View v) {
		// fl_sendmsg only gets clicks while the watcher has made it clickable, which needs text in
		// the box.
		if (v == fl_sendmsg) {
			sendMsg(et_msg.getText().toString(), true);
		} else if (v == ib_emoji) {
			if (gv_emoji.getVisibility() == View.VISIBLE)
				showEmoji(false);
			else
				showEmoji(true);
		}
	}

	// 复制或重发
	public void showMenu(final int location) {
		// Item 0 copies the text of the row at location and item 1 resends it. Resend goes through
		// sendMsg with cleanInput false, so the draft in the box is kept and a new row is added.
		CharSequence[] items = { getResources().getString(R.string.copy),
				getResources().getString(R.string.resend) };
		new AlertDialog.Builder(MsgActivity.this)
				.setTitle(getResources().getString(R.string.alert_title))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							clip.setText(list.get(location).getContent());
						} else if (which == 1) {
							sendMsg(list.get(location).getContent(), false);
						}
					}
				}).show();
	}

	/**
	 * The steps run in order: the row is stored first so that its database id can serve as the
	 * PendingIntent request code, then it is shown, then it is sent. A failed send later marks the
	 * row through its list index.
	 */
	private void sendMsg(String msgContent, boolean cleanInput) {
		loadingItem.setVisible(true);
		// 存放数据
		MsgBean msgbean = new MsgBean();
		msgbean.setContent(msgContent);
		msgbean.setHasRead(1);
		msgbean.setName(name);
		msgbean.setPhone(talkPhoneNum);
		long time = new Date().getTime();
		msgbean.setTime(time);
		msgbean.setType(Constants.SMS_TYPE_SEND);
		msgbean.setContactsBean(you);
		// 清空input
		if (cleanInput) {
			et_msg.setText("");
		}
		// 插入数据库
		int msg_id = new DBUtil(MsgActivity.this).insertNewMsg(msgbean, prv_lv);
		msgbean.setId(msg_id);

		list.add(msgbean);
		adapter.list = list;
		adapter.notifyDataSetChanged();
		lv.smoothScrollToPosition(list.size() - 1);
		SmsManager smsManager = SmsManager.getDefault();
		// divideMessage splits the text into SMS-sized parts. Each part is sent with a broadcast
		// PendingIntent on the sendmsg action that sendBroadcastReceiver listens for; the request
		// code msg_id keeps each message's PendingIntent, with its row, apart from the others.
		List<String> messages = smsManager.divideMessage(msgContent);
		for (String text : messages) {
			Intent it = new Intent(Constants.ACTION_SEND_MSG_RESULT);
			// The row index is list.size() - 1 because the row was just appended; the same two
			// values are put both as extras and through a bundle, under the same keys.
			it.putExtra("indexes", list.size() - 1);
			it.putExtra("msg_id", msg_id);
			Bundle bundle = new Bundle();
			bundle.putInt("indexes", list.size() - 1);
			bundle.putInt("msg_id", msg_id);
			it.putExtras(bundle);
			PendingIntent sentPI = PendingIntent.getBroadcast(this, msg_id, it, 0);
			// No delivery intent is passed, so only the send result is reported.
			smsManager.sendTextMessage(talkPhoneNum, null, text, sentPI, null);
		}
		lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}

	/**
	 * A success result changes nothing. Any other result sets sendFail, which getView draws in
	 * red, stores that in the database and shows a toast. Each part of a divided message has its
	 * own PendingIntent, so one message can report once per part.
	 */
	private BroadcastReceiver sendBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			loadingItem.setVisible(false);
			// resultCode为-1表示发送成功，否则标记为发送失败
			int result = this.getResultCode();
			// The row of the message that this result is for, as sendMsg put it into the intent.
			int indexes = arg1.getIntExtra("indexes", -1);
			if (result == RESULT_OK) {
			} else {
				if (indexes != -1) {
					MsgBean msgBean = list.get(indexes);
					msgBean.sendFail = 1;
					list.set(indexes, msgBean);
					adapter.list = list;
					adapter.notifyDataSetChanged();
					new DBUtil(MsgActivity.this).updateMsg(msgBean, prv_lv);
				}
				Toast.makeText(MsgActivity.this,
						getResources().getString(R.string.send_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Any ACTION_RECEIVE_MSG broadcast rereads the newest page, whatever number it came from;
	 * refresh does nothing for private contacts.
	 */
	private BroadcastReceiver receiveBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			refresh();
		}
	};

	@Override
	public void onResume() {
		// adapter stays null until the first load reaches handler case 0, so avatars are reloaded
		// only on later resumes.
		if (adapter != null)
			refreshAvatar();
		super.onResume();
	}

	/**
	 * Runs on a worker thread. A private contact is reread from the private store and its avatars
	 * are decoded again. Otherwise the contact is reread, and any cached bitmaps for the contact
	 * URI and for your own path become the current drawables and are removed from
	 * UrlImageViewHelper's cache. The next getView then fetches them again, using the old bitmap
	 * as the placeholder. It ends by posting what 4.
	 */
	private void refreshAvatar() {
		new Thread() {
			@Override
			public void run() {
				if (privateMode) {
					you = new DBUtil(MsgActivity.this).getPrivateContact(you
							.getContactsId(), you.getContactsPhone());
					regetAvatar();
				} else {
					you = new DBUtil(MsgActivity.this)
							.getPeopleNameFromPerson(you);
					if (avatar_url != null) {
						Bitmap bmp = UrlImageViewHelper
								.getCachedBitmap(avatar_url);
						if (bmp != null)
							bmp_you = new BitmapDrawable(getResources(), bmp);
						UrlImageViewHelper.remove(avatar_url);
					}
					if (myAvatarPath != null) {
						myAvatarPath = "file://"
								+ Utils.getMyAvatarPath(MsgActivity.this);
						Bitmap bmp = UrlImageViewHelper
								.getCachedBitmap(myAvatarPath);
						if (bmp != null)
							bmp_me = new BitmapDrawable(getResources(), bmp);
						UrlImageViewHelper.remove(myAvatarPath);
					}
				}
				handler.sendEmptyMessage(4);
			};
		}.start();
	}

	@Override
	protected void onStart() {
		// isOnScreen is true only for conversations read from the database, so it stays false for
		// private contacts. The shared number is this screen's again, also when returning to it.
		isOnScreen = loadData;
		phoneNum = talkPhoneNum;
		super.onStart();
	}

	/**
	 * A photo path that is null, empty or the text null is skipped, and the previous bitmap stays
	 * in place.
	 */
	private void regetAvatar() {
		// 头像
		if (you.getPhotoPath() != null && !you.getPhotoPath().equals("null")
				&& !you.getPhotoPath().equals("")) {
			bmp_you = new BitmapDrawable(getResources(),
					Utils.decodeBitmap(you.getPhotoPath(), avatarSize,
							avatarSize));
		}
		myAvatarPath = Utils.getMyAvatarPath(MsgActivity.this);
		if (myAvatarPath != null && !myAvatarPath.equals("")) {
			bmp_me = new BitmapDrawable(getResources(),
					Utils.decodeBitmap(myAvatarPath, avatarSize, avatarSize));
		}
	}

	@Override
	protected void onStop() {
		isOnScreen = false;
		// leaveTime feeds the auto-exit check in onRestart.
		leaveTime = System.currentTimeMillis();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		long dur = SPUtil.getSetting(this).getAutoExit();
		// A private conversation that was left longer than the auto-exit setting closes when it
		// comes back. With a setting of 60000 and 90000 ms away, 90000 > 60000 and finish runs. A
		// negative setting, a public contact or a shorter absence leads to refresh instead.
		if (leaveTime != 0 && dur >= 0 && System.currentTimeMillis() - leaveTime > dur && privateMode) {
			finish();
		} else {
			refresh();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(sendBroadcastReceiver);
		unregisterReceiver(receiveBroadcastReceiver);
		// The draft is stored under this screen's own number. The shared number is cleared only
		// while it is still this screen's, not another screen's that is shown now.
		saveMsg();
		if (talkPhoneNum != null && talkPhoneNum.equals(phoneNum))
			phoneNum = null;
		super.onDestroy();
	}

	/**
	 * Preferences file for drafts, with one string stored under each conversation number as its
	 * key.
	 */
	private static final String SAVEDMSG = "savedmsg";

	private void saveMsg() {
		// commit writes synchronously, so the draft is stored before onDestroy returns.
		SharedPreferences sp = getSharedPreferences(SAVEDMSG, MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putString(talkPhoneNum, et_msg.getText().toString());
		// putString()方法保存了一个Map值，并且调用commit()方法进行提交。
		et.commit();
	}

	private String getSavedMsg() {
		SharedPreferences sp = getSharedPreferences(SAVEDMSG, MODE_PRIVATE);
		// Returns empty text when no draft was stored for this number.
		return sp.getString(talkPhoneNum, "");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back with no repeat hides an open emoji grid, or else closes the screen, and returns
		// false. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (gv_emoji.getVisibility() == View.VISIBLE)
				showEmoji(false);
			else
				finish();
		} else {
			b = super.onKeyUp(keyCode, event);
		}
		return b;
	}

	/******************************** lv adapter **********************************/
	class MsgTalkAdapter extends BaseAdapter {

		/**
		 * Public list, which the activity swaps before each notifyDataSetChanged. getItem and
		 * getItemId return null and 0, so rows are read from this list by position.
		 */
		public List<MsgBean> list;
		public Context context;
		public Handler handler;

		public MsgTalkAdapter(List<MsgBean> list, Context context,
				Handler handler) {
			super();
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
			// getItemViewType returns the message type itself, so a ListView needs those types to
			// lie in 0 to 2.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			return list.get(position).getType();
		}

		/**
		 * Received rows use the left bubble and ViewHolderLeft, and every other type uses the
		 * right bubble. The ListView recycles convertView within each view type, so a reused view
		 * carries the matching holder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MsgBean msg = list.get(position);
			// 类型2为收到的短信
			if (getItemViewType(position) == Constants.SMS_TYPE_RECEIVE) {
				ViewHolderLeft vhl;
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.msg_bubble_left, null);
					vhl = new ViewHolderLeft();
					vhl.rl_receive = (LinearLayout) convertView
							.findViewById(R.id.rl_msgitem_receive);
					vhl.tv_content = (EmojiTextView) convertView
							.findViewById(R.id.tv_msgitem_receive_content);
					vhl.tv_time = (TextView) convertView
							.findViewById(R.id.tv_msgitem_receive_time);
					vhl.iv_avatar = (ContactBadge) convertView
							.findViewById(R.id.iv_avatar_talk_left);
					convertView.setTag(vhl);
				} else {
					vhl = (ViewHolderLeft) convertView.getTag();
				}
				vhl.tv_content.setImgText(msg.getContent());
				vhl.tv_time.setText(TimeUtil.timeStr(msg.getTime()));
				longClick(vhl.rl_receive, position);
				if (privateMode) {
					vhl.iv_avatar.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(MsgActivity.this,
									ChangeAvatarActivity.class);
							intent.putExtra("user", you);
							startActivity(intent);
						}
					});
				}
				// The avatar comes first from the contact's own photo file, and otherwise from the
				// contact's content URI, with bmp_you or the default icon as the placeholder.
				if (you.getPhotoPath() != null
						&& !you.getPhotoPath().equals("null")
						&& !you.getPhotoPath().equals("")) {
					UrlImageViewHelper.setUrlDrawable(vhl.iv_avatar, "file://"
							+ you.getPhotoPath());
				} else if (you.getContactsId() != null) {
					Uri uri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, you.getContactsId());
					avatar_url = uri.toString();
					if (bmp_you != null) {
						UrlImageViewHelper.setUrlDrawable(vhl.iv_avatar,
								avatar_url, bmp_you);
					} else
						UrlImageViewHelper.setUrlDrawable(vhl.iv_avatar,
								avatar_url, R.drawable.ic_avatar);
				}
				// Public contacts get the badge bound to their number, while private ones open
				// ChangeAvatarActivity on click.
				if (!privateMode) {
					vhl.iv_avatar.assignContactFromPhone(you.getContactsPhone(),
							false);
				}
			} else {
				ViewHolderRight vhr;
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.msg_bubble_right, null);
					vhr = new ViewHolderRight();
					vhr.rl_send = (LinearLayout) convertView
							.findViewById(R.id.rl_msgitem_send);
					vhr.tv_content = (EmojiTextView) convertView
							.findViewById(R.id.tv_msgitem_send_content);
					vhr.tv_time = (TextView) convertView
							.findViewById(R.id.tv_msgitem_send_time);
					vhr.iv_avatar = (ImageView) convertView
							.findViewById(R.id.iv_avatar_talk_right);
					convertView.setTag(vhr);
				} else {
					vhr = (ViewHolderRight) convertView.getTag();
				}
				vhr.tv_content.setImgText(msg.getContent() + "");
				vhr.tv_time.setText(TimeUtil.timeStr(msg.getTime()));
				// Failed sends are drawn in red; the else branch is needed because recycled views
				// may still carry the red colour.
				if (msg.sendFail == 1)
					vhr.tv_content.setTextColor(context.getResources()
							.getColor(R.color.red_2));
				else
					vhr.tv_content.setTextColor(context.getResources()
							.getColor(R.color.text_dark));

				longClick(vhr.rl_send, position);
				
				if (bmp_me != null)
					vhr.iv_avatar.setImageDrawable(bmp_me);
				
				if (bmp_me != null)
					UrlImageViewHelper.setUrlDrawable(vhr.iv_avatar,
							myAvatarPath, bmp_me);
				else
					UrlImageViewHelper.setUrlDrawable(vhr.iv_avatar,
							myAvatarPath, R.drawable.ic_avatar);
				vhr.iv_avatar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(MsgActivity.this,
								ChangeAvatarActivity.class);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}

		/**
		 * Posts what 3 with the row position to the handler, which opens the copy or resend menu.
		 * Returning false leaves the long click unconsumed.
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

		/**
		 * Cached child views of a left bubble, stored as the row's tag.
		 */
		class ViewHolderLeft {
			LinearLayout rl_receive;
			EmojiTextView tv_content;
			TextView tv_time;
			ContactBadge iv_avatar;
		}

		/**
		 * Cached child views of a right bubble, stored as the row's tag.
		 */
		class ViewHolderRight {
			LinearLayout rl_send;
			EmojiTextView tv_content;
			TextView tv_time;
			ImageView iv_avatar;
		}
	}

}
