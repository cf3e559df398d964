/*
 * Sets the login password. savePwd reads four fields, checks them in a fixed order, and saves a
 * PwdTextBean through DBUtil. On success it opens MainActivity and finishes; on any failure it
 * shows a toast and stays. The decoy row opens SetCamouflageActivity.
 */
package com.android.jyc.privatemsg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.jyc.privatemsg.bean.PwdTextBean;
import com.android.jyc.privatemsg.util.DBUtil;
import com.ixsanor.android.privatemsg.R;

/**
 * 保存密码
 */
public class PwdSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 提示信息
	 */
	private String toastText;

	/**
	 * 布局相关
	 */
	private EditText et_pwd, et_repwd, et_find_q, et_find_answer;
	private LinearLayout ll_pretended;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_setting_text);
		createView();
	}

	private void createView() {
		et_pwd = (EditText) findViewById(R.id.et_pwdsetting_pwd);
		et_repwd = (EditText) findViewById(R.id.et_pwdsetting_repwd);
		et_find_q = (EditText) findViewById(R.id.et_pwdsetting_q);
		et_find_answer = (EditText) findViewById(R.id.et_pwdsetting_w);
		ll_pretended= (LinearLayout) findViewById(R.id.ll_pwdsetting_pretended);
		// Only this row gets the click listener, so onClick sees no other view.
		ll_pretended.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pwd_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		menuChoice(item);
		// menuChoice's return value is not used; super always gets the item as well.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * ActionBar点击事件
	 * 
	 * @param item
	 *            点击的item
	 */
	private boolean menuChoice(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_pwdsetting_save:
			savePwd();
			return true;

		default:
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// Compares by reference against the row stored in createView.
		if(v==ll_pretended){
			Intent intent=new Intent(this,SetCamouflageActivity.class);
			startActivity(intent);
		}
		
	}

	/**
	 * 保存密码
	 */
	private void savePwd() {
		// 获取textview中的文本
		String pwd = et_pwd.getText().toString();
		String repwd = et_repwd.getText().toString();
		// Apostrophes become ‘ in the question and answer only, so neither stores an ASCII
		// apostrophe; the password is kept exactly as typed.
		String question = et_find_q.getText().toString().replaceAll("'", "‘");
		String answer = et_find_answer.getText().toString().replaceAll("'", "‘");
		// 提示信息
		toastText = "";
		// 判断输入是否为空
		if (pwd.equals("")) {
			// 提示输入密码
			toastText = getResources().getString(R.string.inputpassword);

		} else if (repwd.equals("")) {
			// 提示重复输入密码
			toastText = getResources().getString(R.string.confirmpwd);
		} else if (question.equals("")) {
			// 提示输入密码问题
			toastText = getResources().getString(R.string.inputqestion);
		} else if (answer.equals("")) {
			// 提示输入问题答案
			toastText = getResources().getString(R.string.inputaofq);
		} else if (!pwd.equals(repwd)) {
			// 提示两次密码不一样
			toastText = getResources().getString(R.string.pwdconfirmfail);
		} else {
			/**
			 * 密码类 账号名默认是null
			 */
			PwdTextBean bean = new PwdTextBean(pwd, question, answer, null);
			// 操作数据库保存密码
			DBUtil db = new DBUtil(this);
			// Only the first failing check sets the message. For example, password "a" with empty
			// confirmation and empty question reports the missing confirmation. A mismatch is
			// checked only after all four fields are non-empty.
			if (db.saveTextPwd(bean)) {
				// 如果保存成功，前往主页面
				Intent intent = new Intent(this, MainActivity.class);
				// Returning here skips the toast at the end; failure instead appends " :'(" to the
				// message.
				startActivity(intent);
				finish();
				return;
			} else {
				// 保存失败
				toastText = getResources().getString(R.string.pwdsavefail) + " :'(";
			}
		}
		// 如果执行到这里，会显示toastText的提示，成功保存就直接退出函数了
		Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
	}

}
