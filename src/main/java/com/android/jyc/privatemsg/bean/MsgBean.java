package com.android.jyc.privatemsg.bean;

import java.io.Serializable;

/**
 * 短信实体类
 */
public class MsgBean implements Serializable {
	private int id;
	private String name;
	private String phone;
	private String content;
	private long time;
	private int type; // 1发送 2接收
	private int hasRead;
	private int persion;
	private long sms_id; // 手机短信的会话id
	private ContactsBean contactsBean;
	public int sendFail;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getHasRead() {
		return hasRead;
	}

	public void setHasRead(int hasRead) {
		this.hasRead = hasRead;
	}

	public int getPersion() {
		return persion;
	}

	public void setPersion(int persion) {
		this.persion = persion;
	}

	public long getSms_id() {
		return sms_id;
	}

	public void setSms_id(long sms_id) {
		this.sms_id = sms_id;
	}

	public ContactsBean getContactsBean() {
		return contactsBean;
	}

	public void setContactsBean(ContactsBean contactsBean) {
		this.contactsBean = contactsBean;
	}
}
