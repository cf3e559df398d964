/*
 * Serializable settings holder whose fields start at defaults: ring on, icon 0, the bug-report and
 * normal-SMS flags on, and autoExit 30000.
 */
package com.android.jyc.privatemsg.bean;

import java.io.Serializable;

public class SettingBean implements Serializable {
	private boolean hasRing = true;
	private int icon = 0;
	private String ntf_text;
	private boolean isSendBug = true; // 发送错误报告
	private boolean receiveNomarl = true; // 是不是接收普通短信
	/**
	 * With no constructor other than the default, a new SettingBean keeps these initial values;
	 * ntf_text is the only field that starts null.
	 */
	private long autoExit = 30000; // 多少时间会自动退出系统

	public long getAutoExit() {
		return autoExit;
	}

	public void setAutoExit(long autoExit) {
		this.autoExit = autoExit;
	}

	public boolean isReceiveNomarl() {
		return receiveNomarl;
	}

	public void setReceiveNomarl(boolean receiveNomarl) {
		this.receiveNomarl = receiveNomarl;
	}

	public boolean isHasRing() {
		return hasRing;
	}

	public void setHasRing(boolean hasRing) {
		this.hasRing = hasRing;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getNtf_text() {
		return ntf_text;
	}

	public void setNtf_text(String ntf_text) {
		this.ntf_text = ntf_text;
	}

	public boolean isSendBug() {
		return isSendBug;
	}

	public void setSendBug(boolean isSendBug) {
		this.isSendBug = isSendBug;
	}
}
