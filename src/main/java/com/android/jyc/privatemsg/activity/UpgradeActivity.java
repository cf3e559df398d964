/*
 * Shows an animated waiting screen while the database is upgraded on a background thread, then
 * opens MainActivity. onCreate starts a pulsing tips label and two worker threads. Neither thread
 * touches views; they only post message codes to the handler, which runs on the main thread
 * because it was created there. Code 0 spins the logo, code 1 shows the success text and stops the
 * spin loop through the shared isRun flag, and code 2 switches screens.
 */
package com.android.jyc.privatemsg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jyc.privatemsg.util.DBUtil;
import com.ixsanor.android.privatemsg.R;
import com.nineoldandroids.animation.ObjectAnimator;

public class UpgradeActivity extends Activity
{
	private ImageView iv_logo;
	private TextView tv_tips;
	/**
	 * Axes the logo spins about; index picks one, so consecutive spins alternate between the two.
	 */
	private String propertyName[] = new String[]{"rotationY","rotationX"};
	private int index = 0;
	private boolean isRun = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);

		tv_tips = (TextView) findViewById(R.id.tv_upg_tips);
		iv_logo = (ImageView) findViewById(R.id.iv_upg_logo);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.3f);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
		alphaAnimation.setDuration(2000);
		tv_tips.startAnimation(alphaAnimation);
		playAnimation();
		updateDB();
	}

	private void playAnimation()
	{
		new Thread(){
			public void run()
			{
				// Loops until isRun is cleared by message 1 or onDestroy; index is flipped before
				// each send, so the first spin uses "rotationX" and the next "rotationY".
				while(isRun)
				{
					if(index == 0)
						index = 1;
					else
						index = 0;
					
					handler.sendEmptyMessage(0);
					
					try
					{
						Thread.sleep(2000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	long time;
	private void updateDB()
	{
		time = System.currentTimeMillis();
		new Thread(){
			public void run()
			{
				DBUtil dbUtil = new DBUtil(UpgradeActivity.this);
				dbUtil.upgradeDB();
				long curr = System.currentTimeMillis();
				// Pads the wait so the screen stays up at least 3000 ms: an upgrade taking 1200 ms
				// sleeps 1800 more, while one taking 5000 ms does not sleep.
				if(curr - time < 3000)
				{
					try
					{
						Thread.sleep(3000 - (curr - time));
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(1);
				// Code 2 is delayed 2000 ms so the success text is visible before MainActivity
				// opens and this screen finishes.
				handler.sendEmptyMessageDelayed(2,2000);
			}
		}.start();
	}
	
	@Override
	protected void onDestroy()
	{
		isRun = false;
		super.onDestroy();
	}
	

	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				ObjectAnimator.ofFloat(iv_logo, propertyName[index], 0,360,0).setDuration(4000).start();
				break;
			case 1:
				tv_tips.setText(getString(R.string.success));
				isRun = false;
				break;
			case 2:
				Intent intent = new Intent(UpgradeActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning false for the back key, without calling super, keeps it from closing this
		// screen during the upgrade.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return super.onKeyDown(keyCode, event);
	}
	
}
