/*
 * Lets the user reset the text password by answering the stored security question. onCreate reads
 * the stored PwdTextBean once. checkAnswer compares the MD5 of the typed answer with the stored
 * value and, on a match, reveals the new-password form and the button for editing the question.
 * resetpwd then checks the fields and saves a new PwdTextBean of password, question and answer
 * through DBUtil, closing the screen on success.
 */
package com.android.jyc.privatemsg.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.jyc.privatemsg.bean.PwdTextBean;
import com.android.jyc.privatemsg.util.DBUtil;
import com.android.jyc.privatemsg.util.MD5;
import com.ixsanor.android.privatemsg.R;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_q;
	private EditText et_q, et_a, et_new_pwd, et_pwd_re;
	private ImageButton ib_edit;
	private Button btn_ok, btn_save;
	private LinearLayout ll_reset;
	private ProgressBar pb_save;
	/**
	 * Null when nothing is stored; createView and checkAnswer both allow for that.
	 */
	protected PwdTextBean bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		bean = new DBUtil(this).getTextPwdInfo();
		createView();
	}

	private void createView() {
		tv_q=(TextView) findViewById(R.id.tv_reset_pwd_q);
		et_q = (EditText) findViewById(R.id.et_resest_pwd_q);
		et_a = (EditText) findViewById(R.id.et_reset_pwd_a);
		et_new_pwd = (EditText) findViewById(R.id.et_reset_pwd_new);
		et_pwd_re = (EditText) findViewById(R.id.et_reset_pwd_new_re);
		ib_edit = (ImageButton) findViewById(R.id.ib_reset_pwd_edit);
		btn_ok = (Button) findViewById(R.id.btn_reset_pwd_ok);
		btn_save = (Button) findViewById(R.id.btn_reset_newpwd_ok);
		ll_reset=(LinearLayout) findViewById(R.id.ll_reset_pwd_new);
		pb_save=(ProgressBar) findViewById(R.id.pb_reset_pwd);
		ib_edit.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		// The question appears both as read-only text and prefilled in its edit field, so editing
		// starts from the current wording.
		if (bean != null) {
			tv_q.setText(bean.getFind_q()+"");
			et_q.setText(bean.getFind_q() + "");
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button finishes the screen. menuChoice's return value is ignored and the
		// superclass result is returned.
		menuChoice(item);
		return super.onOptionsItemSelected(item);
	}

	private boolean menuChoice(MenuItem item) {
		boolean b=false;
		switch (item.getItemId()) {
		case android.R.id.home:
			b=true;
			finish();
			break;
		}
		return b;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_reset_pwd_edit:
			// Swaps the read-only question for its editable field.
			tv_q.setVisibility(View.GONE);
			et_q.setVisibility(View.VISIBLE);
			ib_edit.setVisibility(View.GONE);
			break;
		case R.id.btn_reset_pwd_ok:
			checkAnswer();
			break;
		case R.id.btn_reset_newpwd_ok:
			resetpwd();
			break;
		}
	}

	private void checkAnswer(){
		// Single quotes become ‘ before hashing, the same substitution resetpwd applies to the
		// answer it saves, so both sides work from the same text.
		String answer = et_a.getText().toString().replaceAll("'", "‘");
		answer = MD5.Md5(answer);
		// With no password saved yet there is no answer to match.
		if (bean != null && answer.equals(bean.getFind_w())) {
			btn_ok.setVisibility(View.GONE);
			ib_edit.setVisibility(View.VISIBLE);
			ll_reset.setVisibility(View.VISIBLE);
		}else{
			 Toast.makeText(this, getResources().getString(R.string.answerfail), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void resetpwd() {
		String toastText = "";
		String pwd = et_new_pwd.getText().toString();
		String repwd = et_pwd_re.getText().toString();
		// The question comes from et_q, which holds the stored question unless the user edited it.
		String q = et_q.getText().toString().replaceAll("'", "‘");
		String a = et_a.getText().toString().replaceAll("'", "‘");
		// The checks run in order and only the first failure is shown: empty new password, empty
		// confirmation, empty question, empty answer, then a mismatch between password and
		// confirmation.
		if (pwd.equals("")) {
			toastText = getResources().getString(R.string.inputnewpwd);
		} else if (repwd.equals("")) {
			toastText = getResources().getString(R.string.confirmnewpwd);
		} else if (q.equals("")) {
			toastText = getResources().getString(R.string.inputqestion);
		} else if (a.equals("")) {
			toastText = getResources().getString(R.string.inputaofq);
		} else if (!pwd.equals(repwd)) {
			toastText = getResources().getString(R.string.pwdconfirmfail);
		} else {
			btn_save.setVisibility(View.GONE);
			pb_save.setVisibility(View.VISIBLE);
			PwdTextBean bean = new PwdTextBean(pwd, q, a, null);
			boolean result = new DBUtil(this).saveTextPwd(bean);
			// On success the toast is shown here and the method returns early, so the shared toast
			// below does not show a second time. On failure the button comes back for another try.
			if (result) {
				toastText = getResources().getString(R.string.modifysuccess);
				Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
				finish();
				return;
			} else {
				toastText = getResources().getString(R.string.pwdsavefail)+ " :'(";
				pb_save.setVisibility(View.GONE);
				btn_save.setVisibility(View.VISIBLE);
			}
		}
		Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
	}
}
