/*
 * Runs a screen with ten animated views and a progress bar that a background thread drives through
 * two counting passes. In onCreate each view gets one of three fly animations, and then showTime
 * starts the thread. The thread writes the shared progress field and sends message codes to the
 * handler, which applies them on the UI thread: code 0 updates the bar and number, 1 changes the
 * label, and 2 shows red error text. onDestroy clears isRun, which stops whichever loop is
 * running.
 */
package com.android.jyc.privatemsg.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsanor.android.privatemsg.R;

public class PretendedActivity extends Activity {

	private ProgressBar pb;
	private TextView tv_progress,tv_text;
	private View[] view;
	private Animation anim_fly_slow, anim_fly_fast, anim_fly_mid;
	int progress = 0;
	// Cleared in onDestroy, which ends the progress thread.
	volatile boolean isRun = true;
	/**
	 * Ten view ids; the view array is sized from this list, so the two always match.
	 */
	private int[] viewid = {R.id.view1, R.id.View01, R.id.View02, R.id.View03, R.id.View04, R.id.View05, R.id.View06, R.id.View07, R.id.View08, R.id.View09,};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pretended);
		pb = (ProgressBar) findViewById(R.id.pb_pretended);
		tv_progress = (TextView) findViewById(R.id.tv_pretended_progress);
		tv_text = (TextView) findViewById(R.id.tv_pretended_text);
		anim_fly_slow = AnimationUtils.loadAnimation(this, R.anim.fly_slow);
		anim_fly_fast = AnimationUtils.loadAnimation(this, R.anim.fly_fast);
		anim_fly_mid = AnimationUtils.loadAnimation(this, R.anim.fly_middle);
		view = new View[viewid.length];

		for (int i = 0; i < viewid.length; i++) {
			view[i] = this.findViewById(viewid[i]);
			// Indexes 5 and 7 are set by hand, and the rest follow i % 3. As a result 0, 3, 5, 6
			// and 9 fly slow, 1, 4 and 7 fly at middle speed, and 2 and 8 fly fast.
			if (i == 5)
				view[i].startAnimation(anim_fly_slow);
			else if (i == 7)
				view[i].startAnimation(anim_fly_mid);
			else if (i % 3 == 0)
				view[i].startAnimation(anim_fly_slow);
			else if (i % 3 == 1)
				view[i].startAnimation(anim_fly_mid);
			else if (i % 3 == 2)
				view[i].startAnimation(anim_fly_fast);
		}
		showTime();
	}

	private void showTime() {
		new Thread() {
			@Override
			public void run() {
				// The first pass is 100 steps of 100 ms (about 10 s); the second, after code 1, is
				// 100 steps of 500 ms (about 50 s).
				for (int i = 1; i <101 && isRun; i++) {
					// The handler reads this field when it handles the message, not when the
					// message was sent.
					progress = i;
					handler.sendEmptyMessage(0);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(1);
				for (int i = 1; i < 101 && isRun; i++) {
					progress = i;
					handler.sendEmptyMessage(0);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(2);
				
			}
		}.start();

	}

	/**
	 * This is a field initializer, so the Handler is made while the activity is constructed on the
	 * main thread, and its messages run there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pb.setProgress(progress);
				tv_progress.setText(progress+"");
				break;
			case 1:
				tv_text.setText("Repair");
				break;
			case 2:
				tv_text.setText("error:0x01001z");
				tv_text.setTextColor(Color.rgb(255, 68, 68));
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		isRun = false;
		super.onDestroy();
	}

}
