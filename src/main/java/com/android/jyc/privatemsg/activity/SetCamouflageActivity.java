/*
 * Sets the decoy password. savePretendedPwd checks that both fields are filled and match, then
 * saves through DBUtil.savePretendedTextPwd. On success it shows a toast and closes; otherwise it
 * shows the reason and stays. The action bar's home button closes the screen and the save item
 * runs the check.
 */
package com.android.jyc.privatemsg.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.android.jyc.privatemsg.util.DBUtil;
import com.ixsanor.android.privatemsg.R;

/**
 * 设置伪装密码
 */
public class SetCamouflageActivity extends BaseActivity {

	private EditText et_pwd,et_repwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_camouflage);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		createView();
	}
	
	/**
	 * 初始化布局
	 */
	private void createView(){
		et_pwd = (EditText) findViewById(R.id.et_setting_pretended_pwd);
		et_repwd = (EditText) findViewById(R.id.et_setting_repretended_pwd);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.set_camouflage, menu);
		return true;
	}


	/**
	 * 监听ActionBar
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			this.finish();
			break;
		case R.id.action_save_pretended:
			//保存伪装密码
			savePretendedPwd();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 保存伪装密码
	 */
	private void savePretendedPwd(){
		String pwd=et_pwd.getText().toString();
		String repwd=et_repwd.getText().toString();
		String text;
		// Checks in order: empty password, empty confirmation, mismatch. Only the first failure is
		// reported.
		if(pwd.equals("")){
			//提示输入密码
			text=getResources().getString(R.string.input_pretended_pwd);
		}else if(repwd.equals("")){
			//提示输入重复密码
			text=getResources().getString(R.string.input_pretended_repwd);
		}else if(!pwd.equals(repwd)){
			//提示重复密码不一样
			text=getResources().getString(R.string.pwdconfirmfail);
		}else{
			DBUtil db=new DBUtil(this);
			if(db.savePretendedTextPwd(pwd)){
				text=getResources().getString(R.string.saved_success);
				// The success toast is shown here and the method returns, so the shared toast
				// below runs only for failures.
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}else{
				text=getResources().getString(R.string.saved_fail);
			}
		}
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
