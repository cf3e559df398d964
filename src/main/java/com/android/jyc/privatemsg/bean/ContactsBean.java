/*
 * Serializable bean for one contact: name, phone number, avatar bitmap, two ids, a photo path and
 * a last-time value. ContactSearchFragment reads the name, the phone and contactsId, and shows a
 * default avatar when the id is null.
 */
package com.android.jyc.privatemsg.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 通讯录实体类
 */
public class ContactsBean implements Serializable {
	private String contactsName; // 联系人姓名
	private String contactsPhone; // 电话号码
	// Bitmap is not Serializable: the avatar is left out when the contact is passed or stored.
	private transient Bitmap contactsAvatar; // 联系人头像
	/**
	 * A null id makes the search list show the bundled avatar instead of loading a photo from the
	 * contacts provider.
	 */
	private Long contactsId; // 联系人id
	private Long photoid;
	private String photoPath;
	/**
	 * This is a primitive, so it is 0 rather than null when the no-arg constructor is used.
	 */
	private long lastTime;

	public ContactsBean() {
		super();
	}

	/**
	 * Stores every argument as given, the bitmap included, without copying or checking for null.
	 */
	public ContactsBean(String contactsName, String contactsPhone,
			Bitmap contactsAvatar, Long contactsId, Long photoid,
			String photoPath, long lastTime) {
		super();
		this.contactsName = contactsName;
		this.contactsPhone = contactsPhone;
		this.contactsAvatar = contactsAvatar;
		this.contactsId = contactsId;
		this.photoid = photoid;
		this.photoPath = photoPath;
		this.lastTime = lastTime;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getContactsName() {
		return contactsName;
	}

	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}

	public String getContactsPhone() {
		return contactsPhone;
	}

	public void setContactsPhone(String contactsPhone) {
		this.contactsPhone = contactsPhone;
	}

	public Bitmap getContactsAvatar() {
		return contactsAvatar;
	}

	public void setContactsAvatar(Bitmap contactsAvatar) {
		this.contactsAvatar = contactsAvatar;
	}

	public Long getContactsId() {
		return contactsId;
	}

	public void setContactsId(Long contactsId) {
		this.contactsId = contactsId;
	}

	public Long getPhotoid() {
		return photoid;
	}

	public void setPhotoid(Long photoid) {
		this.photoid = photoid;
	}
}
