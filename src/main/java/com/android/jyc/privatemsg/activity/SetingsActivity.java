/*
 * Settings screen built around one SettingBean, loaded from SPUtil in onCreate before the views
 * read it. Each toggle flips a bean field, re-syncs its checkbox and saves the whole bean at once.
 * The auto-exit row opens a NumPicker whose seconds come back through numPickResult and are stored
 * as milliseconds. The icon row turns in two 3D steps into a chooser of six icons, and a pick
 * stores its index. The notification text is saved only in onStop.
 */
package com.android.jyc.privatemsg.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jyc.privatemsg.bean.SettingBean;
import com.android.jyc.privatemsg.util.Rotate3dAnimation;
import com.android.jyc.privatemsg.util.SPUtil;
import com.android.jyc.privatemsg.view.NumPicker;
import com.ixsanor.android.privatemsg.R;

/**
 * 设置页面。
 */
public class SetingsActivity extends BaseActivity implements View.OnClickListener,NumPicker.NumPickCallBack {

	/**
	 * 通知的icon图标
	 */
	private ImageView iv_icon;

	/**
	 * 可以供选择的图标
	 */
	private ImageView[] iv_iconSele;

	/**
	 * 可以供选择的图标的id
	 */
	private int[] iconIds = { R.id.iv_setting_ntficon1,
			R.id.iv_setting_ntficon2, R.id.iv_setting_ntficon3,
			R.id.iv_setting_ntficon4, R.id.iv_setting_ntficon5,
			R.id.iv_setting_ntficon6 };
	/**
	 * 图标的真是图片id
	 */
	public static int[] iconBmpIds = { R.drawable.ic_ntf_notice,
			R.drawable.ic_notice1, R.drawable.ic_notice2,
			R.drawable.ic_notice3, R.drawable.ic_notice4,
			R.drawable.ic_notice5 };

	/**
	 * 自动退出选用的对话框
	 */
	private NumPicker numPicker;

	/**
	 * 用于布局点击的layout
	 */
	private LinearLayout ll_changePwd, ll_SetCamouflagePwd, ll_autoExit, ll_receiveNormal, ll_hasRing, ll_icon, ll_iconSele, ll_sendBug, ll_rank, ll_about;

	/**
	 * 自动退出时间textview
	 */
	private TextView tv_autoExit;

	/**
	 * checkbox，显示是否选用了相关的设置
	 */
	private CheckBox cb_receiveNormal, cb_hasRing, cb_sendBug;

	/**
	 * 通知图标，旋转动画
	 */
	private Rotate3dAnimation rotation;

	/**
	 * 图标布局
	 */
	private FrameLayout fl_icon;

	/**
	 * 保存的设置
	 */
	private SettingBean bean;

	/**
	 * 通知栏显示的文本
	 */
	private EditText et_ntfText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setings);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// createView reads this bean, so it must be loaded first.
		bean = SPUtil.getSetting(this);
		createView();
	}

	/**
	 * 初始化布局和数据
	 */
	private void createView() {
		// The activity is passed as the picker's callback, which receives numPickResult.
		numPicker = new NumPicker(this, this);
		// 第一个设置项：修改登录密码
		ll_changePwd = (LinearLayout) findViewById(R.id.ll_setting_changePwd);
		// 第二个设置项：设置伪装密码
		ll_SetCamouflagePwd = (LinearLayout) findViewById(R.id.ll_setting_pretended_pwd);
		// 第三个设置项：设置自动退出的时间
		ll_autoExit = (LinearLayout) findViewById(R.id.ll_setting_auto_exit);
		tv_autoExit = (TextView) findViewById(R.id.tv_setting_autoexit);
		// 第四个设置项：有收到消息是否震动或者消息响铃
		ll_receiveNormal = (LinearLayout) findViewById(R.id.ll_setting_recivenormal);
		cb_receiveNormal = (CheckBox) findViewById(R.id.cb_setting_normalmsg);
		ll_hasRing = (LinearLayout) findViewById(R.id.ll_setting_hasring);
		cb_hasRing = (CheckBox) findViewById(R.id.cb_setting_hasring);
		// 第五个设置项：通知栏图标的设置。
		ll_icon = (LinearLayout) findViewById(R.id.ll_setting_ntficon);
		fl_icon = (FrameLayout) findViewById(R.id.fl_setting_ntficon);
		ll_iconSele = (LinearLayout) findViewById(R.id.ll_setting_ntficonSele);
		iv_icon = (ImageView) findViewById(R.id.iv_setting_ntficon);
		et_ntfText = (EditText) findViewById(R.id.et_setting_ntftext);
		// 第六个设置项：是否发送bug
		ll_sendBug = (LinearLayout) findViewById(R.id.ll_setting_sendbug);
		cb_sendBug = (CheckBox) findViewById(R.id.cb_setting_sendbug);
		// 第七个设置项：给个评价
		ll_rank = (LinearLayout) findViewById(R.id.ll_setting_rank);
		// 第八个设置项：关于
		ll_about = (LinearLayout) findViewById(R.id.ll_setting_about);
		// iconIds and iconBmpIds are parallel: the chooser at index i selects drawable i. The
		// stored icon value indexes iconBmpIds, so it must be 0 to 5.
		iv_iconSele = new ImageView[iconIds.length];
		// 给iv_iconSele赋值并且设置监听器
		for (int i = 0; i < iconIds.length; i++) {
			iv_iconSele[i] = (ImageView) findViewById(iconIds[i]);
			iv_iconSele[i].setOnClickListener(this);
		}
		// 给CheckBox赋值，赋值正确的显示
		cb_receiveNormal.setChecked(bean.isReceiveNomarl());
		ll_changePwd.setFocusable(true);
		ll_changePwd.setFocusableInTouchMode(true);
		// 设置获取焦点，防止开启时自动弹出输入法
		ll_changePwd.requestFocus();
		// 设置每一个设置项的监听器
		ll_changePwd.setOnClickListener(this);
		ll_hasRing.setOnClickListener(this);
		ll_sendBug.setOnClickListener(this);
		ll_rank.setOnClickListener(this);
		ll_about.setOnClickListener(this);
		ll_changePwd.setOnClickListener(this);
		ll_icon.setOnClickListener(this);
		ll_SetCamouflagePwd.setOnClickListener(this);
		ll_autoExit.setOnClickListener(this);
		ll_receiveNormal.setOnClickListener(this);

		cb_hasRing.setChecked(bean.isHasRing());
		// 设置通知栏图标
		iv_icon.setImageResource(iconBmpIds[bean.getIcon()]);
		// 设置通知栏文本
		if (bean.getNtf_text() == null)
			et_ntfText.setText(getResources().getString(R.string.receive_newmsg));
		else
			et_ntfText.setText(bean.getNtf_text());
		// 设备在4.4及以上版本直接隐藏掉“震动及铃声提示”
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			findViewById(R.id.ll_setting_recivenormal).setVisibility(View.GONE);
			findViewById(R.id.view_setting_sp_normalmsg).setVisibility(View.GONE);
		}
		cb_sendBug.setChecked(bean.isSendBug());

		// Runs last, once the bean and tv_autoExit are both ready.
		setAutoExitHintText();
	}

	/**
	 * 设置自动退出TextView的文本
	 */
	private void setAutoExitHintText() {
		// Any negative value shows "never". Otherwise milliseconds are shown as whole seconds, so
		// 30000 displays as 30 followed by the seconds string.
		if (bean.getAutoExit() < 0){
			tv_autoExit.setText(getString(R.string.setting_auto_exit_hint)+"      "+getString(R.string.never));
		}
		else{
			tv_autoExit.setText(getString(R.string.setting_auto_exit_hint) +"      " + bean.getAutoExit() / 1000 + getString(R.string.second) );
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		menuChoice(item);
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
		case android.R.id.home:
			finish();
			return true;
		default:
			return false;
		}
	}

	/**
	 * 点击事件，对应不同的item有不同的点击事件。
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 第一个设置项：修改登录密码
		case R.id.ll_setting_changePwd:
			Intent pwdIntent = new Intent(this, FindPwdActivity.class);
			startActivity(pwdIntent);
			break;
		// 第二个设置项：设置伪装密码
		case R.id.ll_setting_pretended_pwd:
			Intent pretendedPwdIntent = new Intent(this, SetCamouflageActivity.class);
			startActivity(pretendedPwdIntent);
			break;
		// 第三个设置项：设置自动退出的时间
		case R.id.ll_setting_auto_exit:
			// The -1000 value opens the picker at 0. Any other value is converted, so 15000 opens
			// it at 15.
			if (bean.getAutoExit() == -1000) {
				numPicker.setValue(0);
			} else {
				numPicker.setValue(bean.getAutoExit() / 1000);
			}
			numPicker.show();
			break;
		// 第四个设置项：有收到消息是否震动或者消息响铃，以下两个均为
		case R.id.ll_setting_recivenormal:
			// The new value is the opposite of the checkbox's current state. The checkbox is then
			// set from the bean, so view and stored setting agree before saving.
			bean.setReceiveNomarl(cb_receiveNormal.isChecked() ? false : true);
			cb_receiveNormal.setChecked(bean.isReceiveNomarl());
			SPUtil.SaveSetting(this, bean);
			break;
		case R.id.ll_setting_hasring:
			bean.setHasRing(cb_hasRing.isChecked() ? false : true);
			cb_hasRing.setChecked(bean.isHasRing());
			SPUtil.SaveSetting(this, bean);
			break;
		// 第五个设置项：通知栏图标的设置。
		case R.id.ll_setting_ntficon:
			// The animation is built on first tap, after layout, so the frame's measured size
			// gives a real centre.
			initAnimation();
			fl_icon.startAnimation(rotation);
			break;
		// 下面六个iconView的监听，详见seleIcon
		case R.id.iv_setting_ntficon1:
			seleIcon(0);
			break;
		case R.id.iv_setting_ntficon2:
			seleIcon(1);
			break;
		case R.id.iv_setting_ntficon3:
			seleIcon(2);
			break;
		case R.id.iv_setting_ntficon4:
			seleIcon(3);
			break;
		case R.id.iv_setting_ntficon5:
			seleIcon(4);
			break;
		case R.id.iv_setting_ntficon6:
			seleIcon(5);
			break;
		// 第六个设置项：是否发送bug
		case R.id.ll_setting_sendbug:
			bean.setSendBug(cb_sendBug.isChecked() ? false : true);
			cb_sendBug.setChecked(bean.isSendBug());
			SPUtil.SaveSetting(this, bean);
			break;
		// 第七个设置项：给个评价
		case R.id.ll_setting_rank:
			String mAddress = "market://details?id=" + getPackageName();
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse(mAddress));
			// Without an app store nothing handles the intent, and the tap does nothing.
			try {
				startActivity(marketIntent);
			} catch (ActivityNotFoundException e) {
			}
			break;
		// 第八个设置项：关于
		case R.id.ll_setting_about:
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
			break;
		}
	}

	// 选择通知栏的图标，无非一个保存设置的动作
	private void seleIcon(int position) {
		// Assumes rotation was built by initAnimation. Its end listener swaps the chooser back to
		// the icon row, and the image is updated now, so the restored row shows the new choice.
		fl_icon.startAnimation(rotation);
		iv_icon.setImageResource(iconBmpIds[position]);
		bean.setIcon(position);
		SPUtil.SaveSetting(this, bean);
	}

	private void initAnimation() {
		if (rotation == null) {
			// 计算中心点
			final float centerX = fl_icon.getMeasuredWidth( ) / 2.0f;
			final float centerY = fl_icon.getHeight( ) / 2.0f;
			// The first half turns the frame edge-on, 0 to 90. The end listener swaps rows and
			// plays -90 to 0, so the swap happens while the frame is edge-on.
			rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 200, true);
			// 定义持续时间
			rotation.setDuration(300);
			// 设置加速器
			rotation.setInterpolator(new AccelerateInterpolator( ));
			// 设置动画监听器
			rotation.setAnimationListener(new Animation.AnimationListener( ) {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// 动画完成后，切换图标与图标选择窗口的显示，并且显示旋转到正常角度的动画。
					fl_icon.post(new Runnable() {

						public void run() {
							// Toggles between the icon row and the chooser. If the chooser is
							// INVISIBLE rather than VISIBLE or GONE, neither branch runs and only
							// the return turn plays.
							if (ll_iconSele.getVisibility() == View.VISIBLE) {
								ll_iconSele.setVisibility(View.GONE);
								ll_icon.setVisibility(View.VISIBLE);
							} else if (ll_iconSele.getVisibility() == View.GONE) {
								ll_icon.setVisibility(View.GONE);
								ll_iconSele.setVisibility(View.VISIBLE);
							}

							final Rotate3dAnimation rotationAnimation = new Rotate3dAnimation(
									-90, 0, centerX, centerY, 200, false);
							rotationAnimation.setDuration(300);
							rotationAnimation
									.setInterpolator(new DecelerateInterpolator( ));
							fl_icon.startAnimation(rotationAnimation);
						}
					});
				}
			});

		}
	}

	/**
	 * 停止时保存设置
	 */
	@Override
	protected void onStop() {
		// The notification text is saved only here, so edits are stored when the screen stops.
		bean.setNtf_text(et_ntfText.getText().toString());
		SPUtil.SaveSetting(this, bean);
		super.onStop();
	}

	@Override
	public void numPickResult(int result) {
		// The picker returns seconds, stored as milliseconds: 45 becomes 45000, which is the value
		// PrvMainActivity compares with the time away.
		bean.setAutoExit(result * 1000);
		SPUtil.SaveSetting(this, bean);
		setAutoExitHintText();
	}
}
