/*
 * Shows a dialog keypad for entering a number of up to three digits and reports it through
 * NumPickCallBack. The constructor builds the dialog, and setValue must be called before any key
 * is pressed, because the digit, delete and OK handlers all read the text in value, which starts
 * null. Digit buttons append to value, delete trims it, OK parses it and passes it to the
 * callback, and the extra button passes -1.
 */
package com.android.jyc.privatemsg.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixsanor.android.privatemsg.R;

/**
 * 数字选择器，用于数字的选取
 */
public class NumPicker implements OnClickListener{

	private Context mContext;
	private Typeface typeface;	
	private TextView tv_value;
	private Dialog mDialog;
	private String value;
	/**
	 * Indices 0 to 9 are digit buttons whose index is the digit they enter; the last entry gets
	 * the shared click handler instead.
	 */
	private int [] numId={R.id.btn_num0,R.id.btn_num1,R.id.btn_num2,R.id.btn_num3,R.id.btn_num4,
			R.id.btn_num5,R.id.btn_num6,R.id.btn_num7,R.id.btn_num8,R.id.btn_num9,
			R.id.btn_numpick_dont};
	private NumPickCallBack callBack;
	
	/**
	 * NumPicker构造函数
	 * @param mContext
	 * @param callBack 用于获取选择结果
	 */
	public NumPicker(Context mContext,NumPickCallBack callBack) {
		this.mContext = mContext;
		this.callBack = callBack;
		initDialog();
	}
	
	public void setValue(long value){
		this.value=value + "";
		tv_value.setText(this.value);
	}
	
	private void initDialog(){
		View view=LayoutInflater.from(mContext).inflate(R.layout.dlg_num_picker, null);
		mDialog=new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(view);
		typeface=Typeface.createFromAsset(mContext.getAssets(), "fonts/AndroidClockMono-Thin.ttf");
		tv_value=(TextView) view.findViewById(R.id.tv_dlgnumpick_value);
		tv_value.setTypeface(typeface);
		for (int i = 0; i < numId.length; i++) {
			Button btn=(Button) view.findViewById(numId[i]);
			btn.setTypeface(typeface);
			if(i<numId.length-1){
				final int num=i;
				btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Input stops at three digits, so the result is at most 999; a lone "0" is
						// replaced, so pressing 5 after "0" gives "5", not "05".
						if(value.length()<3){
							if (value.equals("0")) {
								value=num+"";
							} else {
								value+=num;
							}
							tv_value.setText(value);
						
						} 
					}
				});
			}else {
				btn.setOnClickListener(this);
			}
		}
		view.findViewById(R.id.btn_numpick_cancle).setOnClickListener(this);
		view.findViewById(R.id.btn_numpick_ok).setOnClickListener(this);
		view.findViewById(R.id.ib_dlgnumpick_del).setOnClickListener(this);
	}
	
	/**
	 * 显示数字选择器
	 */
	public void show(){
		if (mDialog==null) {
			initDialog();
		}
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_dlgnumpick_del:
			// Deleting the last remaining digit leaves "0" rather than an empty string, so OK can
			// still parse value.
			if (value.length()>1) {
				value=value.substring(0, value.length()-1);
			} else {
				value="0";
			}
			tv_value.setText(value);
			break;
		case R.id.btn_numpick_cancle:
			mDialog.dismiss();
			break;
		case R.id.btn_numpick_ok:
			if (callBack!=null) {
				callBack.numPickResult(Integer.parseInt(value));
			}
			mDialog.dismiss();
			break;
		case R.id.btn_numpick_dont: //不再询问
			if (callBack!=null) {
				// An entered number is never negative, so -1 lets the caller tell this button
				// apart from a real choice.
				callBack.numPickResult(-1);
			}
			mDialog.dismiss();
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * 数字选择结果返回Callback
	 */
	public interface NumPickCallBack{
		void numPickResult(int result);
	}
}
