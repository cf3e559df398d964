/*
 * Shows the conversation list, which is read from DBUtil on background threads and handed to the
 * main thread through handler message codes 0 to 3. onCreate first sends the user to the guide or
 * upgrade screen when either applies. Otherwise it builds the views, starts the first load, sets
 * up the right drawer that holds ContactSearchFragment, and registers the refresh receiver.
 * Multi-select runs through ModeCallBack and the adapter's per-row state array, which together
 * decide what delMsg removes. Export reads every conversation's messages and writes them in
 * batches of ten on separate threads, then deletes all conversations once the written count
 * reaches the total.
 */
package com.android.jyc.privatemsg.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.jyc.privatemsg.adapter.MainMsgAdapter;
import com.android.jyc.privatemsg.bean.ContactsBean;
import com.android.jyc.privatemsg.bean.MsgBean;
import com.android.jyc.privatemsg.fragment.ContactSearchFragment;
import com.android.jyc.privatemsg.receiver.MessageNotification;
import com.android.jyc.privatemsg.util.Constants;
import com.android.jyc.privatemsg.util.DBUtil;
import com.android.jyc.privatemsg.util.SpfUtils;
import com.android.jyc.privatemsg.util.Utils;
import com.ixsanor.android.privatemsg.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	
	/** TAG */
	protected static final String TAG = "MainActivity";
	/**侧向菜单*/
	protected FrameLayout right_drawer;
	/**在Fragment标识*/
	private static final String TAG_SEARCH_CONTACT_FRAGMENT = "searchFragment";
	/**联系人Fragment*/
	private ContactSearchFragment searchFragment;
	
	public static final int REQUESTCODE_ADD_CONSTACT= 1;
	
	/**主布局的DrawerLayout*/
	protected DrawerLayout drawerLayout;
	
	/**抽屉Toggle*/
	protected ActionBarDrawerToggle drawerToggle;	
	/**
	 * Assigned only in onCreateOptionsMenu; the drawer callbacks show or hide it, so they depend
	 * on the menu already existing.
	 */
	private MenuItem menuNewMsg;	
	/*** 列表控件 */
	protected ListView lv;
	/**顶栏控件*/
	protected SmoothProgressBar spb;
	/**列表信息*/
	protected List<MsgBean> list;
	/**联系人列表*/
	protected List<ContactsBean> con_list;
	/*** 列表适配器 */
	protected MainMsgAdapter adapter;
	
	/** 列表加载提示布局 */
	protected LinearLayout ll_loading;
	/** 加载进度图标 */
	protected ProgressBar pb;
	/** 加载提示 */
	protected TextView tv_msg;
	/** 删除布局 */
	protected LinearLayout ll_del;
	/*** ActionMode 里的删除按钮 */
	protected ImageButton ib_del;
	/** actionmode触发的ListView多选 */
	ModeCallBack modeCallBack;
	/**
	 * Stored by ModeCallBack.onCreateActionMode and finished by delMsg; it stays null until the
	 * first long-press starts multi-select.
	 */
	private ActionMode actionMode;
	// 默认短信应用提示条
	private Button btn_not_now;
	private Button btn_turn_on;
	/**
	 * Default-SMS-app banner: checkDef slides it in and hideSetDefTips sets it back to GONE after
	 * the exit animation.
	 */
	private View ll_turn_on_def;
	/**进度对话框**/
	protected ProgressDialog pd;
	/**对话框**/
	protected AlertDialog.Builder builder;
	private static final String OPEN = "open";
	private static final String CLOSE = "close";
	/**是否为私密联系人模式**/
	protected boolean privateMode = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//判断是否第一次使用,跳转引导页
		if(SpfUtils.getInstance(this).getBooleanValueForSetting(SpfUtils.SETTING_SHOW_GUIDE)) {
			// Finishing here keeps Back from returning to an activity whose views were never
			// built.
			Intent intent = new Intent(MainActivity.this, GuideActivity.class);
			startActivity(intent);
			this.finish();
		}else {
			//检测是否需要数据库升级
			if(new DBUtil(MainActivity.this).checkDBUpdate()) {
				// Runs only when the guide is not pending, so a first-time user sees the guide
				// before any upgrade screen.
				Intent intent = new Intent(MainActivity.this, UpgradeActivity.class);
				startActivity(intent);
				this.finish();
			}else {
				getActionBar().setDisplayHomeAsUpEnabled(true);
				// createView must run first, because getMsg's code 0 touches pb, lv and
				// ll_loading, and initRightDrawer needs drawerLayout and searchFragment.
				createView();
				getMsg();
				initRightDrawer();
				// Registered once, here, so a return to the list does not register it again.
				IntentFilter refreshFilter = new IntentFilter(
						Constants.ACTION_MAIN_REFRESH);
				registerReceiver(refreshBR, refreshFilter);
			}
		}
	}

	/**
	 * 初始化侧向菜单
	 */
	private void initRightDrawer() {
		// The closed and opened callbacks assume menuNewMsg and searchFragment are already set by
		// the options menu and createView.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, 
				R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View view) {
				menuNewMsg.setVisible(true);
				// Closing the drawer also drops the keyboard that the contact search field may
				// have raised.
				Utils.hideSoftInput(searchFragment.et_search, 0);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				//抽屉打开时隐藏新建按钮
				menuNewMsg.setVisible(false);
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);
		// In private mode the drawer cannot be swiped open.
		if(privateMode) {
			//私密模式不允许使用菜单
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 初始化 /refresh View
	 */
	private void createView() {
		drawerLayout = (DrawerLayout) findViewById(R.id.main_layout);
		right_drawer = (FrameLayout) findViewById(R.id.fl_main_contact);
		lv = (ListView) findViewById(R.id.lv_main);
		ll_loading = (LinearLayout) findViewById(R.id.ll_main_loading);
		tv_msg = (TextView) findViewById(R.id.tv_loadingview);
		pb = (ProgressBar) findViewById(R.id.pb_loadingview);
		// Hidden from the start; code 0 hides it again after each load.
		pb.setVisibility(View.GONE);
		ll_del = (LinearLayout) findViewById(R.id.ll_main_del);
		ib_del = (ImageButton) findViewById(R.id.ib_action_mode_del);
		spb = (SmoothProgressBar) findViewById(R.id.spb_main);
		btn_not_now = (Button) findViewById(R.id.btn_main_not_now);
		btn_turn_on = (Button) findViewById(R.id.btn_main_turn_on);
		ll_turn_on_def = findViewById(R.id.ll_main_setdef);
		
        // One pixel size drives both the separator length and the stroke width, so the bar's
        // segments match its height.
        int spbheight=getResources().getDimensionPixelOffset(R.dimen.spb_height);
		// The animated top bar runs during the first load; code 0 queues code 1, which hides it
		// one second after each load.
		spb.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(this)
				.colors(new int[]{
				Color.rgb(179,55,39), 
				Color.rgb(244,180,0), 
				Color.rgb(65,128,47), 
				Color.rgb(66,127,237)})
				.interpolator(new DecelerateInterpolator())
				.sectionsCount(1)
                .separatorLength(spbheight)
                .strokeWidth(spbheight)
                .speed(3f)
                .reversed(true)
                .mirrorMode(true)
                .build());
		
		btn_not_now.setOnClickListener(this);
		ib_del.setOnClickListener(this);
		btn_turn_on.setOnClickListener(this);
		lv.setOnItemClickListener(itemClickListener);
		modeCallBack = new ModeCallBack();
		// With MULTIPLE_MODAL a long-press starts an ActionMode, and modeCallBack then receives
		// every check change.
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		lv.setMultiChoiceModeListener(modeCallBack);
		
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        searchFragment = new ContactSearchFragment();
        // The fragment goes into the right drawer's container under a tag; each call to createView
        // adds a new instance.
        transaction.add(R.id.fl_main_contact, searchFragment, TAG_SEARCH_CONTACT_FRAGMENT);
        transaction.commit();
	}

	@SuppressLint("NewApi")
	private void checkDef() {
		// Skipping when the banner is already visible keeps repeated onResume calls from replaying
		// the slide-in.
		if (ll_turn_on_def.getVisibility() != View.VISIBLE) {
			// 当前安卓版本大于4.4
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// The Handler is created in onResume on the main thread, so after 1.5 s the check
				// and animation run on the UI thread. The compare against the system default SMS
				// package runs only on API 19 and up.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (!getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(MainActivity.this))) {
							// 当前默认短信应用不是该应用
							ll_turn_on_def.setVisibility(View.VISIBLE);
							// 动画
							Animation animation = AnimationUtils.loadAnimation(MainActivity.this,
									R.anim.slide_enter);
							animation.setDuration(600);
							ll_turn_on_def.startAnimation(animation);
						}
					}
				}, 1500);
			}
		}
	}

	/**
	 * 从数据库获取信息
	 */
	protected void getMsg() {
		// The database read stays off the UI thread; the list field is replaced before code 0 is
		// posted, so the handler sees the new list.
		new Thread() {
			public void run() {
				DBUtil db = new DBUtil(MainActivity.this);
				list = db.getAllMsg(0);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// Captured so the drawer callbacks can hide the new-message item while the drawer is open.
		menuNewMsg = menu.findItem(R.id.action_main_newmsg);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		menuChoice(item);
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 进行对应菜单操作
	 * @param item
	 */
	protected void menuChoice(MenuItem item) {
		switch(item.getItemId()) {
		// The home/up arrow, enabled in onCreate, simply closes this screen.
		case android.R.id.home:
			finish();
			break;
		case R.id.action_main_newmsg:
			// The new-message item toggles the contact drawer rather than opening a compose
			// screen.
			if(drawerLayout.isDrawerOpen(right_drawer)) {
				drawerLayout.closeDrawer(right_drawer);
			}else {
				drawerLayout.openDrawer(right_drawer);
			}
			break;
		case R.id.action_main_beans:
			Intent intent = new Intent(MainActivity.this,LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.action_main_importsms:
			Intent ImportIntent = new Intent(MainActivity.this,ImportSmsActivity.class);	
			// The import screen is told whether the list is in private mode.
			ImportIntent.putExtra("private_mode", privateMode);		
			startActivity(ImportIntent);
			break;
		case R.id.action_main_exportsms:
			exportSMS();
			break;
		case R.id.action_main_settings:
			Intent settingsIntent = new Intent(MainActivity.this,SetingsActivity.class);
			startActivity(settingsIntent);
			break;
		}
	}

	/**
	 * 多线程恢复短信
	 *
	 */
	class RecoverySms extends Thread{

		/**
		 * Each thread owns one subList slice of at most ten messages.
		 */
		List<MsgBean> sms_list;
		String phoneNum;
		
		public RecoverySms(List<MsgBean> sms_list,String phoneNum){
			this.sms_list=sms_list;
			this.phoneNum=phoneNum;
		}
		
		public void run() {
			DBUtil dbUtil = new DBUtil(MainActivity.this);
			// Code 2 is posted after every single message, so the progress counter advances once
			// per message and not once per batch.
			for(MsgBean bean:sms_list) {
				dbUtil.writeSMS(bean);
				handler.sendEmptyMessage(2);
			}			
		}
	}
	
	@SuppressLint("InlinedApi")
	private void setDefMsgApp(){
		// Opens the system prompt that asks the user to make this package the default SMS app.
		Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
		intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
		startActivity(intent);
	}
	
	/**
	 * 隐藏设置默认提示条
	 */
	private void hideSetDefTips() {
		// GONE is set only when the 300 ms exit animation ends, so the slide stays visible; once
		// it is GONE, checkDef may show the banner again.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_exit);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {				
			}
			
			public void onAnimationRepeat(Animation animation) {				
			}
			
			public void onAnimationEnd(Animation animation) {
				ll_turn_on_def.setVisibility(View.GONE);
			}
		});
		ll_turn_on_def.startAnimation(animation);
		
	}

	/**
	 * Any ACTION_MAIN_REFRESH broadcast reloads the whole list through getMsg.
	 */
	private BroadcastReceiver refreshBR = new BroadcastReceiver() {
		public void onReceive(Context c, Intent i) {
			getMsg();
		}
	};

	@Override
	protected void onRestart() {
		// Clears the new-message notification and reloads, since messages may have changed while
		// stopped.
		MessageNotification.cancel(this);
		getMsg();
		super.onRestart();
	}

	@Override
	public void onResume() {
		// Runs on every resume, so the banner can reappear after the user returns from settings
		// while the app is still not the default.
		checkDef();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// The receiver is registered only on the normal path of onCreate, so after an early finish
		// to the guide or upgrade screen this throws, and the exception is swallowed.
		try {
			unregisterReceiver(refreshBR);			
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	public void onClick(View v) {
		// Handles the delete button in ll_del and both buttons of the default-app banner.
		switch (v.getId()) {
		case R.id.ib_action_mode_del:
			deleteDialog();
			break;
		case R.id.btn_main_not_now:
			hideSetDefTips();
			break;
		case R.id.btn_main_turn_on:
			// The banner is dismissed whether or not the user then accepts in the system prompt.
			hideSetDefTips();
			setDefMsgApp();
			break;
		}
	}

	/**
	 * 显示删除会话对话框
	 */
	private void deleteDialog() {
		// The builder is created once and reused; each show() builds a fresh dialog from it.
		if (builder == null) {
			builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_waring);
			builder.setTitle(getResources().getString(
					R.string.dlg_del_title));
			builder.setMessage(getResources().getString(
					R.string.dlg_delmsg_content));
			builder.setPositiveButton(getResources().getString(R.string.delete),new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					//点击了进行删除操作
					delMsg();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.string_cancle),null);
			builder.create();
		}
		builder.show();
	}
	
	/**
	 * 删除对话
	 */
	private void delMsg() {			 
		// itemState runs parallel to list by position, and 1 marks a selected conversation.
		int[] itemState=adapter.getItemState();
		
		for(int i=0;i<list.size();i++){
			
			if(itemState[i]==1){
				// The private-mode flag is passed to delDialog as 1, otherwise as 0; the same
				// mapping is used for updateMsg.
				if(privateMode) {
					new DBUtil(MainActivity.this).delDialog(list.get(i), 1);
				}else {
					new DBUtil(MainActivity.this).delDialog(list.get(i), 0);
				}
			}
		}	

		lv.clearChoices();
		// Finishing the mode triggers onActionModeFinished, which hides ll_del and resets the
		// adapter; getMsg then reloads the shortened list.
		actionMode.finish();
		Toast.makeText(this, getResources().getString(R.string.del_ok),
				Toast.LENGTH_SHORT).show();
		getMsg();
	}

	private void delAllMsg() {
		// Reached from code 2 once every exported message is written; it deletes every
		// conversation in list using the same private-mode flag.
		new Thread() {
			public void run() {
				for(int i=0;i<list.size();i++){						
					if(privateMode) {
						new DBUtil(MainActivity.this).delDialog(list.get(i), 1);
					}else {
						new DBUtil(MainActivity.this).delDialog(list.get(i), 0);
					}
				}
				// Code 3 is queued before code 0, so the dialog closes and the list empties before
				// the reload posts fresh data.
				handler.sendEmptyMessage(3);
				handler.sendEmptyMessage(0);
			}
		}.start();
		
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		// The choice mode and listener are applied again so that the next long-press can start a
		// new multi-select.
		adapter.setActionModeState(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		lv.setMultiChoiceModeListener(modeCallBack);
		ll_del.setVisibility(View.GONE);
		super.onActionModeFinished(mode);
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		// The delete strip is visible only while an ActionMode is active.
		ll_del.setVisibility(View.VISIBLE);
		super.onActionModeStarted(mode);
	}

	/**
	 * handler
	 */
	Handler handler = new Handler() {
		// The handler is created with the activity on the main thread, so every case below runs on
		// the UI thread.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Code 1, posted a second later, hides the top progress bar.
				handler.sendEmptyMessageDelayed(1, 1000);
				pb.setVisibility(View.GONE);
				// A null list means the read failed; only the failure text is shown, and the
				// adapter is left as it was.
				if (list == null) {
					tv_msg.setText(getResources().getString(
							R.string.initfail));
					break;
				}
				if (list.size() > 0) {
					ll_loading.setVisibility(View.GONE);
				} else {
					ll_loading.setVisibility(View.VISIBLE);
					tv_msg.setText(getResources().getString(
							R.string.nomsg));
				}
				// The first load creates the adapter; later loads swap in the new list and reset
				// item state so the selection array matches the new row count.
				if (adapter == null) {
					adapter = new MainMsgAdapter(list,MainActivity.this);
					lv.setAdapter(adapter);
				} else {
					adapter.list = list;
					adapter.resetItemState();
					adapter.notifyDataSetChanged();
				}	

				break;
			case 1:
				spb.setVisibility(View.GONE);
				break;
			case 2:
				// Each code 2 is one written message. With msgCount 25, the 25th message shows
				// "25/25" and starts delAllMsg.
				delCount++;
				String recoverymsg=getResources().getString(
						R.string.recovery_sms)+delCount+"/"+msgCount;
				pd.setMessage(recoverymsg);
				if(delCount==msgCount) {
					delAllMsg();
				}
				break;
			case 3:
				// Ends the export started by exportSMS; pd was shown there and kept
				// non-cancelable.
				pd.dismiss();	
				list.clear();
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};
	/**
	 * Incremented only by code 2 and reset at the start of each export.
	 */
	int delCount=0;
	/**
	 * Total messages across all conversations for the current export.
	 */
	int msgCount=0;
	/**
	 * 导出
	 */
	private void exportSMS() {
		// With no loaded list, or an empty one, export does nothing and no dialog is shown.
		if(list!=null&&list.size()>=1) {
			if (pd == null) {
				// Created once and reused; it cannot be cancelled, so it stays up until code 3
				// dismisses it.
				pd = new ProgressDialog(this,0);
				pd.setCancelable(false);
			}
			pd.setMessage(getString(R.string.loading));
			if(!pd.isShowing())
				pd.show();
			new Thread() {
				public void run() {
					// msgCount is the total over all conversations and is fixed before any writer
					// thread starts, so code 2 can compare against it; delCount counts up to it once.
					msgCount=0;
					delCount=0;
					DBUtil dbUtil=new DBUtil(MainActivity.this);
					List<List<MsgBean>> exportSmsList = new ArrayList<List<MsgBean>>();
					for(int i=0;i<list.size();i++) {
						MsgBean bean = list.get(i);
						// Each conversation is fetched by its phone number; a null result is
						// skipped and adds nothing to msgCount.
						List<MsgBean> msgList = dbUtil.getMsgList(bean.getPhone(), -1, true, 0, null);
						if(msgList!=null) {
							exportSmsList.add(msgList);
							msgCount+=msgList.size();							
						}
					}
					for (int i=0;i<exportSmsList.size();i++) {
						List<MsgBean> sms_list = exportSmsList.get(i);	
				        if(sms_list!=null&&sms_list.size()>0){
				        	
	                        int num=10;//每个线程处理10条
	                        // Number of batches rounded up. For 23 messages, 23/10 = 2 with
	                        // remainder 3, so j = 3, covering [0,10), [10,20) and [20,23).
	                        int j=sms_list.size()/num;//线程总数
	                        if(sms_list.size()%num>0){
	                                j++;//有余数
	                        }
	                        for(int y=0;y<j;y++){
	                                int from=0,to=0;
	                                from=y*num;
	                                to=(y+1)*num;
	                                if(to>sms_list.size()){
	                                        to=sms_list.size();
	                                }
	                                RecoverySms recoverySms=new RecoverySms(
	                                		sms_list.subList(from, to), sms_list.get(0).getPhone());
	                                // Batches run concurrently, so writes from different batches
	                                // and conversations can interleave in any order.
	                                recoverySms.start();
	                        }
				        }
					}			
				}
			}.start();
		}		
	}

    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	//捕获处理返回键,抽屉打开时先关闭抽屉  
        boolean onKeyDown = false;
        // Back closes an open drawer instead of leaving the activity; all other keys, and Back
        // with the drawer shut, go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK&&drawerLayout.isDrawerOpen(right_drawer)){  
			drawerLayout.closeDrawer(right_drawer);
			onKeyDown = false;
        }  
        else{  
        	//其他按键则调用父类自己的处理程序  
        	onKeyDown = super.onKeyDown(keyCode, event);  
        } 
        return onKeyDown;  
    } 

	/**会话列表点击事件*/
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int location, long id) {
			// During multi-select a plain tap flips the row between 0 and 1, then refreshes the
			// count and the rows.
			if (adapter.isActionModeStart()) {
				// 已经进入多选模式
				adapter.getItemState()[location] = adapter
						.getItemState()[location] == 1 ? 0 : 1;
				modeCallBack.setSeletedCountShow();
				adapter.notifyDataSetChanged();
			} else {
				// Outside multi-select the tap opens the conversation, passing contact, name,
				// phone and private mode, and marks it read both in memory and in the database.
				MsgBean msg = list.get(location);
				Intent intent = new Intent(MainActivity.this,
						MsgActivity.class);
				intent.putExtra("user", msg.getContactsBean());
				intent.putExtra("name", msg.getName());
				intent.putExtra("phoneNum", msg.getPhone());
				intent.putExtra("private_mode",privateMode);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				msg.setHasRead(1);
				if(privateMode) {
					//进入的是私密联系人的会话,标记私密联系人会话已读
					new DBUtil(MainActivity.this).updateMsg(msg,1);
				}else {
					//非私密联系人模式处理
					new DBUtil(MainActivity.this).updateMsg(msg,0);
				}
			}
		}
	};
	
	/**
	 * CallBack
	 * 
	 *
	 */
	private class ModeCallBack implements AbsListView.MultiChoiceModeListener {
		/**
		 * When allCheckMode is true, a row's stored state is the inverse of the ListView's checked
		 * flag; every shown path sets it to false.
		 */
		private View mMultiSelectActionBarView;
		private TextView mSelectedConvCount;
		private boolean allCheckMode = false;

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			allCheckMode = false;
			// Kept so delMsg can finish the mode after deleting.
			actionMode = mode;
			// The custom title view is inflated once and reused across later action modes.
			if (mMultiSelectActionBarView == null) {
				mMultiSelectActionBarView = LayoutInflater
						.from(MainActivity.this).inflate(
								R.layout.list_multi_select_actionbar, null);
				mSelectedConvCount = (TextView) mMultiSelectActionBarView
						.findViewById(R.id.selected_conv_count);
			}
			mode.setCustomView(mMultiSelectActionBarView);
			((TextView) mMultiSelectActionBarView.findViewById(R.id.title))
					.setText(R.string.selected);
			setSeletedCountShow();
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Inflates a view here only if onCreateActionMode did not.
			if (mMultiSelectActionBarView == null) {
				View v = LayoutInflater.from(
						MainActivity.this).inflate(
						R.layout.list_multi_select_actionbar, null);
				mode.setCustomView(v);
				mSelectedConvCount = (TextView) v
						.findViewById(R.id.selected_conv_count);
			}
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_mode_main_del:
				deleteDialog();
				break;
			}
			// Returning false leaves the mode open while the delete dialog is shown; delMsg closes
			// it.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clears the adapter's selection so that no row stays marked after the mode ends.
			adapter.uncheckAll();
			allCheckMode = false;
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {
			// In normal mode the count comes from the ListView and the state follows checked; in
			// allCheckMode checked=true stores 0 and the count comes from the adapter.
			int checkedCount = 0;
			if (allCheckMode) {
				if (checked) {
					adapter.getItemState()[position] = 0;
				} else {
					adapter.getItemState()[position] = 1;
				}
				checkedCount = adapter.getCheckedItemCount();
			} else {
				checkedCount = lv.getCheckedItemCount();
				if (checked) {
					adapter.getItemState()[position] = 1;
				} else {
					adapter.getItemState()[position] = 0;
				}
			}
			mSelectedConvCount.setText(Integer.toString(checkedCount));
			adapter.notifyDataSetChanged();
		}

		/**
		 * The count is read from the adapter's state, so rows toggled by tapping are counted as
		 * well.
		 */
		public void setSeletedCountShow() {
			mSelectedConvCount.setText(Integer.toString(adapter
					.getCheckedItemCount()));
		}
	}
}
