/*
 * Serializable holder for four strings, pwd, find_q, find_w and false_pwd, with a no-arg
 * constructor and one that sets all four.
 */
package com.android.jyc.privatemsg.bean;

import java.io.Serializable;

public class PwdTextBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps instances that were serialized earlier readable after
	 * compatible changes, as long as the value stays 1L.
	 */
	private static final long serialVersionUID = 1L;
	private String pwd;
	private String find_q;
	private String find_w;
	private String false_pwd;

	public PwdTextBean() {
		super();
	}

	public PwdTextBean(String pwd, String find_q, String find_w,
			String false_pwd) {
		super();
		this.pwd = pwd;
		this.find_q = find_q;
		this.find_w = find_w;
		this.false_pwd = false_pwd;
	}

	public String getFalse_pwd() {
		return false_pwd;
	}

	public void setFalse_pwd(String false_pwd) {
		this.false_pwd = false_pwd;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getFind_q() {
		return find_q;
	}

	public void setFind_q(String find_q) {
		this.find_q = find_q;
	}

	public String getFind_w() {
		return find_w;
	}

	public void setFind_w(String find_w) {
		this.find_w = find_w;
	}
}
