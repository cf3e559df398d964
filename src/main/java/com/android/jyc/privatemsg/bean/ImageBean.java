/*
 * Holds two parallel static tables that pair emoji drawable resources with their text codes. Each
 * instance also stores three URL strings with getters and setters.
 */
package com.android.jyc.privatemsg.bean;

import com.ixsanor.android.privatemsg.R;

import java.io.Serializable;

/**
 * 表情实体类
 * 
 */
public class ImageBean implements Serializable {
	/**
	 * Both arrays hold 21 entries in matching order, angel with O:-) and cool with B-). Adding or
	 * removing an entry in only one array shifts every later pair.
	 */
	public final static int[] emojis = { R.drawable.emo_im_angel,
			R.drawable.emo_im_cool, R.drawable.emo_im_crying,
			R.drawable.emo_im_embarrassed, R.drawable.emo_im_foot_in_mouth,
			R.drawable.emo_im_happy, R.drawable.emo_im_heart,
			R.drawable.emo_im_kissing, R.drawable.emo_im_laughing,
			R.drawable.emo_im_lips_are_sealed, R.drawable.emo_im_mad,
			R.drawable.emo_im_money_mouth, R.drawable.emo_im_pokerface,
			R.drawable.emo_im_sad, R.drawable.emo_im_smirk,
			R.drawable.emo_im_surprised, R.drawable.emo_im_tongue_sticking_out,
			R.drawable.emo_im_undecided, R.drawable.emo_im_winking,
			R.drawable.emo_im_wtf, R.drawable.emo_im_yelling };
	/**
	 * The Java escape in ":-\\" stores three characters, colon, dash and a single backslash.
	 */
	public final static String[] emojisChar = { "O:-)", "B-)", ":'(", ":-[",
			":-!", ":-)", "<3", ":-*", ":-D", ":-X", "X-(", ":-$", ":-l", ":-(",
			":-/", "=-O", ":-P", ":-\\", ";-)", "o_O", ":O" };
	private String url_S;
	private String url_M;
	private String url_L;

	public ImageBean() {
		super();
	}

	/**
	 * Stores the three strings as given; the no-arg constructor leaves all three null.
	 */
	public ImageBean(String url_S, String url_M, String url_L) {
		super();
		this.url_S = url_S;
		this.url_M = url_M;
		this.url_L = url_L;
	}

	public String getUrl_S() {
		return url_S;
	}

	public void setUrl_S(String url_S) {
		this.url_S = url_S;
	}

	public String getUrl_M() {
		return url_M;
	}

	public void setUrl_M(String url_M) {
		this.url_M = url_M;
	}

	public String getUrl_L() {
		return url_L;
	}

	public void setUrl_L(String url_L) {
		this.url_L = url_L;
	}
}
