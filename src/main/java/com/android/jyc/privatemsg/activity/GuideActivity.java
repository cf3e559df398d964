/*
 * Runs the first-launch guide. A ViewFlipper of pages is stepped by next and previous buttons, and
 * flipperIndex tracks the current page. That index picks which content layout to animate and when
 * the next label turns into the start label. A Handler loop, started half a second after the views
 * are found, flies eight avatar images in from the logo one after another. Another button asks the
 * system to make this package the default SMS app, and onResume re-labels it from the current
 * default. Pressing next while it shows the start label opens MainActivity, turns the show-guide
 * setting off and closes the guide.
 */
package com.android.jyc.privatemsg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.jyc.privatemsg.util.DBUtil;
import com.android.jyc.privatemsg.util.SpfUtils;
import com.ixsanor.android.privatemsg.R;

public class GuideActivity extends Activity implements View.OnClickListener{

	private ViewFlipper flipper;
	private Button btn_next, btn_previous,btn_setDef;
	private int flipperIndex;
	private int flipperCount;
	private ImageView fl_guideBg,iv_can;
	private int bgIndex;
	private int[] bg_ids = { R.drawable.bg1, R.drawable.bg2, R.drawable.bg3,
			R.drawable.bg4, R.drawable.bg5 };
	private ImageView panningView;
	/**
	 * Eight text views, content first and titles second; findView restyles all of them together.
	 */
	private int tv_ids[]={R.id.tv_guide_content1,R.id.tv_guide_content2,R.id.tv_guide_content3,R.id.tv_guide_content4
			,R.id.tv_guide_title1,R.id.tv_guide_title2,R.id.tv_guide_title3,R.id.tv_guide_title4};
	/**
	 * Indexed by flipperIndex, so the order is page order: page 1 animates ll_guide_g4, page 2
	 * ll_guide_g2 and page 3 ll_guide_g3.
	 */
	private int ll_guide_content[]={R.id.ll_guide_g1,R.id.ll_guide_g4,R.id.ll_guide_g2,R.id.ll_guide_g3};
	/**
	 * rota looks avatars up by headIndex, so the handler's counters must stay within 0..7 for
	 * these eight entries.
	 */
	private int iv_head[]={R.id.iv_guide_avatar1,R.id.iv_guide_avatar2,R.id.iv_guide_avatar3,
			R.id.iv_guide_avatar4,R.id.iv_guide_avatar5,R.id.iv_guide_avatar6,R.id.iv_guide_avatar7,R.id.iv_guide_avatar8};
	private int anim_head[]={R.anim.fly1,R.anim.fly2,R.anim.fly3,R.anim.fly4
			,R.anim.fly5,R.anim.fly6,R.anim.fly7,R.anim.fly8};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findView();
		// The instance is not kept, so only what the DBUtil constructor does has any effect here.
		new DBUtil(this);
	}

	@SuppressWarnings("deprecation")
	private void findView() {
		flipper = (ViewFlipper) findViewById(R.id.vf_guide);
		btn_next = (Button) findViewById(R.id.btn_guide_next_button);
		btn_previous = (Button) findViewById(R.id.btn_guide_prev_button);
		panningView = (ImageView) findViewById(R.id.iv_guide_bg);
		iv_can = (ImageView) findViewById(R.id.iv_guide_can);
		btn_setDef=(Button) findViewById(R.id.btn_guide_setdef);
		// The italic styling and the condensed asset font are applied only when the next button
		// carries exactly this label text; otherwise the layout's fonts stay.
		if(btn_next.getText().toString().equals("下一页 >")){
			btn_next.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
			btn_previous.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
			for(int i=0;i<tv_ids.length;i++){
				((TextView)findViewById(tv_ids[i])).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Condensed.ttf"), Typeface.ITALIC);
			}
		}
		
		// Message 0 starts the avatar fly-in cycle after 500 ms; rota reads the laid-out positions
		// and sizes of the logo and avatars when each message runs.
		handler.sendEmptyMessageDelayed(0, 500);
		btn_next.setOnClickListener(this);
		btn_previous.setOnClickListener(this);
		btn_setDef.setOnClickListener(this);
		bgIndex++;
		flipperCount = flipper.getChildCount();

	}

	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_guide_setdef:
			final String myPackageName = getPackageName(); 
			// The system prompt is launched only when another package is the default; if this one
			// already is, the click does nothing.
			if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(this))) {  
				Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);  
				intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);  
				startActivity(intent);
			}
			break;
		case R.id.btn_guide_prev_button:
			// Stepping back restores the next label, so the start label is only seen on the last
			// page reached.
			if(btn_next.getText().toString().equals(getResources().getString(R.string.start)))
				btn_next.setText(getResources().getString(R.string.next));
			flipperIndex--;
			flipper.setInAnimation(GuideActivity.this, R.anim.flipper_left_in);
			flipper.setOutAnimation(GuideActivity.this, R.anim.flipper_right_out);
			flipper.showPrevious();
			// Hiding the previous button at page 0 is what stops further decrements from this
			// page.
			if (flipperIndex == 0) {
				btn_previous.setVisibility(View.GONE);
			}else if(flipperIndex==1){
				playCanAnim();
			}
			// Replays the entry animation on the newly shown page's content for 500 ms, with the
			// overshoot interpolator because reverseOrNot is false.
			playAnim(0, ll_guide_content[flipperIndex], false, 500,
					R.anim.flipper_enter, 0);
			break;
		case R.id.btn_guide_next_button:
			// The break inside this branch skips page stepping entirely, so the guide ends here.
			if(btn_next.getText().toString().equals(getResources().getString(R.string.start))){
				Intent it=new Intent(GuideActivity.this, MainActivity.class);
				startActivity(it);
				SpfUtils.getInstance(this).putBooleanValueForSetting(SpfUtils.SETTING_SHOW_GUIDE, false);
				finish();
				break;
			}
			flipperIndex++;
			flipper.setInAnimation(GuideActivity.this, R.anim.flipper_right_in);
			flipper.setOutAnimation(GuideActivity.this, R.anim.flipper_left_out);
			flipper.showNext();
			btn_previous.setVisibility(View.VISIBLE);
			if(flipperIndex==1){
				playCanAnim();
			}else if(flipperIndex==2){
				// Before KitKat, page 2 already shows the start label, so the next click finishes
				// and page 3 is never shown; from KitKat on, the label changes on page 3.
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)
					btn_next.setText(getResources().getString(R.string.start));
			}else if (flipperIndex == 3) {
				btn_next.setText(getResources().getString(R.string.start));
			} 
			playAnim(0, ll_guide_content[flipperIndex], false, 500,
					R.anim.flipper_enter, 0);
			
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("NewApi") @Override
	protected void onResume() {
		// getDefaultSmsPackage exists only from KitKat, so older versions keep the button as laid
		// out. Doing this in onResume refreshes the label after returning from the system prompt
		// started in onClick.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			if(getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this))){
				btn_setDef.setText(getString(R.string.set_yet));
				btn_setDef.setBackgroundColor(getResources().getColor(R.color.green_btn));
			}else{
				btn_setDef.setText(getString(R.string.go_to_set));
				btn_setDef.setBackgroundResource(R.drawable.btn_green_selector);
			}
		}
		
		super.onResume();
	}
	private void playCanAnim(){
		// Two vibrate animations on the can image, at 1200 ms and 2400 ms after the page change;
		// each forces a 20 ms duration over the resource's own.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				playAnim(0, R.id.iv_guide_can, false, 20,
						R.anim.reminder_vibrate, 0);
			}
			
		},1200);
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				playAnim(0, R.id.iv_guide_can, false, 20,
						R.anim.reminder_vibrate, 0);
			}
			
		},1200*2);
	}
	
	
	/**
	 * A missing view is ignored silently. Zero offset or duration keeps the values from the
	 * animation resource, and reverseOrNot false adds an overshoot interpolator.
	 */
	private void playAnim(int offset, int itemViewID, Boolean reverseOrNot,
			int duration, int anim_id, int anim_code) {
		final View itemView = findViewById(itemViewID);
        if (null == itemView)
            return;
        Animation animation = AnimationUtils.loadAnimation(this, anim_id);
        if (0 != offset)
            animation.setStartOffset(offset);
        if (0 != duration)
            animation.setDuration(duration);
        animation.setFillEnabled(true);

        if (!reverseOrNot)
            animation.setInterpolator(new OvershootInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                
            }
        });
        itemView.startAnimation(animation);
	}
	
	// 0: fly all avatars in one by one, 1: fly one in; 2: fly all out and restart, 3: fly one out
	Handler handler=new Handler(){
		// Shared across messages: headIndex is the next avatar to move. Message 1 advances it and
		// message 3 moves it back.
		int headIndex=0;
		long duration=500,delayMillis=0;
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				delayMillis=0;
				headIndex=0;
				// Queues one message 1 per avatar, spaced duration+200 ms apart. With 500 ms they
				// run at 0, 700, …, 4900 ms and fly avatars 0 through 7 in order.
				for(int i=0;i<iv_head.length;i++){
					handler.sendEmptyMessageDelayed(1, delayMillis);
					delayMillis+=duration+200;
				}
				break;
			case 1:
				rota(headIndex, duration, false);
				headIndex++;
				break;
			case 3:
				rota(headIndex, duration, true);
				headIndex--;
				break;
			case 2:
				delayMillis=0;
				// Starts from the last avatar so message 3 moves them in reverse. The restart
				// message 0 comes 2000 ms after the loop's end value, 5600+2000 = 7600 ms.
				headIndex=iv_head.length-1;
				for(int i=0;i<iv_head.length;i++){
					handler.sendEmptyMessageDelayed(3, delayMillis);
					delayMillis+=duration+200;
				}
				handler.sendEmptyMessageDelayed(0,delayMillis+2000);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private void rota(final int headIndex,final long duration,final boolean backward) {
		ImageView logo=(ImageView) findViewById(R.id.iv_guide_logo);
		final View view=findViewById(iv_head[headIndex]);
		AnimationSet set=new AnimationSet(true);
		// Offset from the avatar's position to the logo's top-left corner.
		float x=logo.getX()-view.getX();
		float y=logo.getY()-view.getY();
		TranslateAnimation tAnimation;
		if (backward) {
			// Flying out shifts the end point by half the size difference so the avatar ends
			// centred on the logo; for example, logo width 100 and avatar width 40 give xx = 50-20
			// = 30.
			float xx=logo.getWidth()/2-view.getWidth()/2;
			float yy=logo.getHeight()/2-view.getHeight()/2;
			tAnimation=new TranslateAnimation(0, x-xx, 0, y-yy);
		}else{
			// Flying in starts at the logo's top-left offset and ends at the avatar's own layout
			// position.
			tAnimation=new TranslateAnimation(x, 0, y, 0);
		}
		tAnimation.setDuration(duration);
		RotateAnimation rAnimation=new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		set.addAnimation(rAnimation);
		// The spin runs 200 ms past the move, so with 500 ms it turns for 700 ms.
		rAnimation.setDuration(duration+200);
		set.addAnimation(tAnimation);
		// Fill-after holds the end state of the move. The view is made visible before
		// startAnimation so it shows for the whole animation.
		set.setFillAfter(true);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(set);
	}
}
