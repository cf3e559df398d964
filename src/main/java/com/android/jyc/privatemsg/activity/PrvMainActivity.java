/*
 * Private-mode version of the main screen. getMsg sets privateMode, loads private contacts and
 * their messages off the UI thread, then sends message 0 to the inherited handler to redraw.
 * onStop records the time, and onRestart compares the time away with the auto-exit setting to
 * either close the screen or reload.
 */
package com.android.jyc.privatemsg.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.android.jyc.privatemsg.receiver.MessageNotification;
import com.android.jyc.privatemsg.util.DBUtil;
import com.android.jyc.privatemsg.util.SPUtil;
import com.ixsanor.android.privatemsg.R;

/**
 * 私密模式用的主界面，继承自MainActivity
 */
public class PrvMainActivity extends MainActivity{

	/**
	 * 活动停止时记录的时间
	 */
	long time;

	/**
	 * 获取消息的方法
	 */
	@Override
	protected void getMsg() {
		// This is set before the thread starts, so the import menu item passes true in its intent.
		privateMode = true;
		// 创建线程，不然会阻塞主线程
		new Thread() {
			@Override
			public void run() {
				DBUtil db = new DBUtil(PrvMainActivity.this);
				// 获取所有私密联系人
				con_list = db.getPrivateContacts();
				// 如果有私密联系人，就获取消息
				if (con_list != null) {
					// Runs only when private contacts were found; otherwise list keeps its
					// previous value.
					list = db.getAllMsg(1);
				}
				// 给handler发消息调用更新UI
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_prv, menu);
		return true;
	}

	/**
	 * 选择菜单进行设置
	 * 
	 * @param item
	 *            被选择的item
	 */
	@Override
	protected void menuChoice(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_main_importsms:
			// 导入短信
			Intent ImportIntent = new Intent(this, ImportSmsActivity.class);
			ImportIntent.putExtra("private_mode", privateMode);
			startActivity(ImportIntent);
			
			break;
		case R.id.action_main_settings:
			// 前往设置页
			Intent settingsIntent = new Intent(this, SetingsActivity.class);
			startActivity(settingsIntent);
			break;
		case R.id.action_main_constact:
			// 前往联系人列表
			Intent intent = new Intent(this, ContactsActivity.class);
			// Opens the contacts list with request code 1.
			startActivityForResult(intent, 1);

			break;

		}
	}

	/**
	 * 活动停止时，记录时间，用来和restart比较获取是否离开了一段时间
	 */
	@Override
	protected void onStop() {
		time = System.currentTimeMillis();
		super.onStop();
	}

	/**
	 * 活动重新开始
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// 检测是否离开一段时间，如果离开超过设置的时间，就直接关闭活动
		long dur = SPUtil.getSetting(this).getAutoExit();
		// 时间不为0，设置的时间不为负数，而且当前时间减去记录的时间>设置的时间就关闭。
		if (time != 0 && dur >= 0 && System.currentTimeMillis() - time > dur) {
			// dur comes from the picker in SetingsActivity, in milliseconds. For example, with dur
			// 30000, leaving for 45000 ms closes the screen. A negative dur shown there as "never"
			// skips this. time stays 0 only if onStop never ran.
			finish();
		} else {
			// This branch covers a short absence: it clears the message notification and reloads
			// contacts and messages.
			MessageNotification.cancel(this);
			getMsg();
		}

	}

}
