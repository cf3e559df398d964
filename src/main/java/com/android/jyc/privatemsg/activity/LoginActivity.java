package com.android.jyc.privatemsg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.jyc.privatemsg.bean.PwdTextBean;
import com.android.jyc.privatemsg.util.DBUtil;
import com.android.jyc.privatemsg.util.MD5;
import com.android.jyc.privatemsg.util.Utils;
import com.ixsanor.android.privatemsg.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks for the OK button and both yes/no views through the single onClick switch.
 */
public class LoginActivity extends Activity implements View.OnClickListener{

	// Values for password at the time of the login attempt.
	private String mPassword;

	// UI references.
	private EditText et_pwd;
	private Button btn_ok;
	private CheckBox cb_more;
	private CheckedTextView tv_yes;
	private CheckedTextView tv_no;
	/**
	 * Panel shown while the "more" checkbox is checked; it swaps places with mLoginFormView.
	 */
	private View ll_more;
	private View mLoginFormView;
	/**
	 * Shown in place of the form and checkbox while a login check is pending.
	 */
	private View mLoginStatusView;
	private TextView mLoginStatusMessageView;
	
	/**
	 * Both animations are loaded together on first use by appearMore or disappearMore and then
	 * reused.
	 */
	private Animation animAppear;
	private Animation animDisappear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		createView();
		// Runs after createView, so the views exist even when this activity immediately finishes.
		checkHasPwd();
	}

	/**
	 * A null record means no password has been set yet; finishing keeps the back button from
	 * returning to this screen.
	 */
	private void checkHasPwd() {
		DBUtil dbUtil = new DBUtil(this);
		PwdTextBean pb = dbUtil.getTextPwdInfo();
		if (pb == null) {
			Intent intent2 = new Intent(this, PwdSettingActivity.class);
        	startActivity(intent2);
        	finish();
		}
	}
	
	private void createView() {
		et_pwd = (EditText) findViewById(R.id.et_login_password);
		cb_more = (CheckBox) findViewById(R.id.cb_login_more);
		tv_yes = (CheckedTextView) findViewById(R.id.tv_login_yes);
		tv_no = (CheckedTextView) findViewById(R.id.tv_login_no);
		ll_more = findViewById(R.id.ll_login_more);
		mLoginFormView = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.login_status);
		mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);
		btn_ok = (Button) findViewById(R.id.btn_login_ok);
		
		btn_ok.setOnClickListener(this);
		tv_yes.setOnClickListener(this);
		tv_no.setOnClickListener(this);
		cb_more.setOnCheckedChangeListener(cbMoreChangeListener);
		
		// Button width is 70% of the first value from getScreenSize, e.g. 1080 gives 756 after the
		// int cast.
		int[] screenSize = Utils.getScreenSize(this);
		int okW = (int) (screenSize[0] * 0.7);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(okW, LinearLayout.LayoutParams.WRAP_CONTENT);
		btn_ok.setLayoutParams(lp);

		et_pwd.setFocusable(true);
		et_pwd.setFocusableInTouchMode(true);
		et_pwd.requestFocus();
		et_pwd.setOnKeyListener(onKey);
		// Runs once, 300 ms after createView, to open the soft keyboard on the focused field; the
		// task cancels its own timer.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) et_pwd.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_pwd, 0);
				// The one task is done: the timer's thread ends.
				timer.cancel();
			}
		}, 300);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		menuChoice(item);
		// Whatever menuChoice returns, the result of the superclass call is what gets returned.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only the forgot-password item is handled, by opening FindPwdActivity; every other item
	 * returns false.
	 */
	private boolean menuChoice(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_forgot_password:
			Intent intent = new Intent(this, FindPwdActivity.class);
			startActivity(intent);
			return true;
		default:
			return false;
		}
	}
	
    //尝试登录
    public void attemptLogin() {
        // Store values at the time of the login attempt.
    	String pwd = et_pwd.getText().toString();
    	String pwdMD5 = MD5.Md5(pwd);

    	// Empty input shows a toast and returns before the form is hidden, so nothing is read from
    	// the database.
    	if (pwd.equals("")) {
    		Toast.makeText(this, this.getResources().getString(R.string.inputpassword), Toast.LENGTH_SHORT).show();
    		return;
    	}

        cb_more.setVisibility(View.GONE);
        mLoginFormView.setVisibility(View.GONE);
        mLoginStatusView.setVisibility(View.VISIBLE);
        
        // The handler is bound to the calling thread, so the check runs there 200 ms after the
        // status view is made visible.
        Handler handler = new Handler();
        Runnable r = new Runnable() {      
	        @Override
	        public void run() {
	        	DBUtil dbUtil = new DBUtil(LoginActivity.this);
	    		PwdTextBean pb = dbUtil.getTextPwdInfo();
	    		if (pb!= null && pb.getPwd() != null) {
	    			// The stored main value is compared with the MD5 digest of the input.
	    			if (pb.getPwd().equals(pwdMD5)) { //登录成功
	    				//隐藏软键盘
	    				InputMethodManager imm = (InputMethodManager) et_pwd.getContext()  
	    				        .getSystemService(Context.INPUT_METHOD_SERVICE);  
	    				// Hides the keyboard only if the input method is active, before moving to
	    				// the main screen.
	    				if (imm.isActive()) {  
	    				    imm.hideSoftInputFromWindow(et_pwd.getApplicationWindowToken(), 0);  
	    				} 
	    				Intent intent = new Intent(LoginActivity.this, PrvMainActivity.class);
	    				startActivity(intent);
	    				finish();
	    			} else if (pb.getFalse_pwd() != null && pb.getFalse_pwd().equals(pwd)) { //是假密码
	    				Intent intent = new Intent(LoginActivity.this, PretendedActivity.class);
	    				startActivity(intent);
	    				finish();
	    			} else { //密码错误
	    				Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.passworderr), Toast.LENGTH_SHORT).show();
	    				// Restores the form and checkbox so the user can retry; the field keeps
	    				// its text.
	    				cb_more.setVisibility(View.VISIBLE);
	    				mLoginFormView.setVisibility(View.VISIBLE);
	    				mLoginStatusView.setVisibility(View.GONE);
	    			}
	    			
	    		} else {
	    			// Reached when no record or no stored password exists; the message gets an
	    			// extra suffix to tell this case apart.
	    			Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.passworderr) + " :'(", Toast.LENGTH_SHORT).show();
	    			cb_more.setVisibility(View.VISIBLE);
	    			mLoginFormView.setVisibility(View.VISIBLE);
	    			mLoginStatusView.setVisibility(View.GONE);
	    		}
	       }
        };
        handler.postDelayed(r, 200);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_ok: //点击确定登录
			attemptLogin();
			break;
		// Closes the panel before opening the recovery screen.
		case R.id.tv_login_yes:
			disappearMore();
			Intent intent = new Intent(this, FindPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_login_no:
			disappearMore();
			break;
		}
	}

	//当checkbox点击的时候调用
	private CompoundButton.OnCheckedChangeListener cbMoreChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				appearMore();
			} else {
				disappearMore();
			}
		}
	};
	/**
	 * Fades the form out and the panel in; the form ends INVISIBLE, so it keeps its layout space.
	 */
	private void appearMore() {
		if (animAppear == null) {
			animAppear = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.appear_fast);
			animDisappear = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.disappear_fast);
		}
		// The listener is replaced on every call because animDisappear runs on the form here and
		// on the panel in disappearMore.
		animDisappear.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mLoginFormView.setVisibility(View.INVISIBLE);
			} 
		});
		ll_more.setVisibility(View.VISIBLE);
		mLoginFormView.startAnimation(animDisappear);
		ll_more.startAnimation(animAppear); 
	}
	/**
	 * Reverse of appearMore: the form fades back in and the panel ends INVISIBLE.
	 */
	private void disappearMore() {
		if (animAppear == null) {
			animAppear = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.appear_fast);
			animDisappear = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.disappear_fast);
		}
		animDisappear.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ll_more.setVisibility(View.INVISIBLE);
			}
		});
		mLoginFormView.setVisibility(View.VISIBLE);
		mLoginFormView.startAnimation(animAppear);
		ll_more.startAnimation(animDisappear); 
		// From the yes/no views with the box checked, setChecked(false) fires
		// cbMoreChangeListener, which calls this method again; that nested call finds the box
		// unchecked and stops there.
		if (cb_more.isChecked()) {
			cb_more.setChecked(false);
		}
	}

	/**
	 * Enter on key release starts a login and consumes the event; other keys return false so the
	 * field handles them.
	 */
	View.OnKeyListener onKey = new View.OnKeyListener()
	{
		public boolean onKey( View v, int keyCode, KeyEvent event )
		{
			boolean result = false;
			if ( (keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP))
			{
				result = true;
				attemptLogin();
			}
			return result;
		}
	};
}
