/*
 * Keeps a private message and contact store in SQLite and connects it to the phone's own contacts
 * and SMS providers. Most methods open the file at db_path, do one job and close it in finally
 * through closeDB. notifyMsgTbName and getMsgTbName use the SQLiteOpenHelper connection instead.
 * Each conversation has its own table, named by a prefix, an underscore and the phone number:
 * TB_MSG for private contacts and TB_MSG_NORMAL for ordinary ones, which tb_msgtbname lists. Small
 * side tables hold the password row, a second password and contact photo paths. checkDBUpdate and
 * upgradeDB bring older tables up to the current columns, and the import and recovery methods move
 * messages between the system SMS store and these tables.
 */
package com.android.jyc.privatemsg.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts.People;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.util.Log;

import com.android.jyc.privatemsg.bean.ContactsBean;
import com.android.jyc.privatemsg.bean.MsgBean;
import com.android.jyc.privatemsg.bean.PwdTextBean;
import com.ixsanor.android.privatemsg.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Extends SQLiteOpenHelper mainly for getWritableDatabase; most other methods bypass the helper
 * and open a database by path.
 */
public class DBUtil extends SQLiteOpenHelper {
	public static final String TB_CONTACTS = "tb_privatecontacts";
	public static final String TB_MSGTBNAME = "tb_msgtbname";
	public static final String TB_PRETENDED_PWD = "tb_pretended_pwd";
	public static final String TB_PWD = "tb_pwd";
	public static final String TB_PHOTO = "tb_photo";
	public static final String TB_MSG = "tb_msg";
	public static final String TB_MSG_NORMAL = "tb_msg_normal";

	/**
	 * Passed to the helper as its schema version and written into the path-opened file's
	 * user_version by checkDBUpdate; onUpgrade does nothing, so raising it changes no table by
	 * itself.
	 */
	public static final int DB_VERSION = 17;
	public static final String DB_NAME = "db";

	/**
	 * Used for the content resolver and for string resources in recoverySmsToPhone.
	 */
	public Context context;
	/**
	 * Path that every path-based method opens directly; only the single-argument constructor sets
	 * it.
	 */
	public String db_path;

	/**
	 * Ignores the name and version arguments and always uses DB_NAME and DB_VERSION; db_path stays
	 * unset here, so the path-opening methods need an instance built with the single-argument
	 * constructor.
	 */
	public DBUtil(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DB_NAME, factory, DB_VERSION);
		this.context = context;
	}

	public DBUtil(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// Fixed path under the app's data directory, opened with CREATE_IF_NECESSARY so the file
		// appears on first use.
		db_path = "data/data/com.ixsanor.android.privatemsg/" + DB_NAME;
		this.context = context;
	}

	/**
	 * Returns true only when the file had never been versioned. For example, a fresh file reads 0,
	 * the method returns true and stores 17, so the next call reads 17 and returns false.
	 */
	public boolean checkDBUpdate() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(db_path, null,
				SQLiteDatabase.CREATE_IF_NECESSARY);
		int version = db.getVersion();
		// The version is stamped before the result is returned, so the true result is reported
		// only once per file.
		db.setVersion(DB_VERSION);
		closeDB(db, null);
		if (version == 0) {
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table if not exists " + TB_MSGTBNAME
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "tb_name varchar(20),last_time long)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 用于升级版本 用户旧版本数据库升级到新版本
	 * 
	 * @return
	 */
	@SuppressWarnings("unused")
	public boolean upgradeDB() {
		// Adds the columns newer code reads to existing tables and refreshes each private
		// contact's last_time. sld is used only for existence checks and ALTER statements; the
		// methods it calls open and close their own connections. Returns false only when an
		// exception escapes. A missing contacts table or an empty contact list still returns true.
		SQLiteDatabase sld = SQLiteDatabase.openDatabase(db_path, null,
				SQLiteDatabase.CREATE_IF_NECESSARY);
		try {
			// ---------------------------------PRETENDED_PWD---------------------------
			if (tabIsExist(sld, TB_PWD)) {
				// Reading the stored row and saving it again goes through saveTextPwd, which drops
				// and recreates the password table.
				PwdTextBean pwd = getTextPwdInfo();
				if (pwd != null && pwd.getPwd() != null) {
					saveTextPwd(pwd);
				}
			}
			// ---------------------------------msg---------------------------
			// TABLE_CONTACTS
			if (tabIsExist(sld, TB_CONTACTS)) {
				String sql = "SELECT * FROM " + TB_CONTACTS;
				Cursor cursor = sld.rawQuery(sql, null);
				// getColumnIndex gives -1 for an absent column, which is how an old table without
				// last_time is found; the cursor is closed before the ALTER runs.
				int index1 = cursor.getColumnIndex("last_time");
				closeDB(null, cursor);
				if (index1 < 0) {
					sql = "ALTER TABLE " + TB_CONTACTS
							+ " ADD COLUMN last_time long";
					sld.execSQL(sql);
				}
				// Read after the ALTER so that the last_time column exists when getPrivateContacts
				// sorts by it; without it that query would throw and return null.
				List<ContactsBean> list_contacts = getPrivateContacts();
				if (list_contacts == null || list_contacts.size() == 0) {

				} else {
					for (ContactsBean contact : list_contacts) {
						// Per-contact table name, e.g. phone 12345 gives tb_msg_12345. The name is
						// quoted when it goes into SQL text, while tabIsExist binds it as a
						// parameter.
						String tbName = TB_MSG + "_"
								+ contact.getContactsPhone();
						if (tabIsExist(sld, tbName)) {
							String sql1 = "SELECT * FROM " + quoteIdentifier(tbName);
							Cursor cursor1 = sld.rawQuery(sql1, null);
							// Both columns are checked on the same cursor, which is opened before
							// either ALTER.
							int index = cursor1.getColumnIndex("persion");
							if (index < 0) {
								sql1 = "ALTER TABLE " + quoteIdentifier(tbName)
										+ " ADD COLUMN persion integer";
								sld.execSQL(sql1);
							}
							int index2 = cursor1.getColumnIndex("last_time");
							if (index2 < 0) {
								sql1 = "ALTER TABLE " + quoteIdentifier(tbName)
										+ " ADD COLUMN last_time long";
								sld.execSQL(sql1);
							}
							closeDB(null, cursor1);
							// This runs inside the per-contact loop, and each call covers all
							// private contacts: every latest message time is written to its
							// contact's last_time.
							List<MsgBean> privMsgs = getAllMsg(1);
							if (privMsgs != null) {
								for (MsgBean bean : privMsgs) {
									ContactsBean con = bean.getContactsBean();
									con.setLastTime(bean.getTime());
									// con and bean.getContactsBean() are the same object, so the
									// WHERE matches the stored phone and name and only last_time
									// changes.
									updateContacts(con, bean.getContactsBean());
								}
							}
						}
					}
					// Reached once every contact has been processed; the finally block still
					// closes sld.
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeDB(sld, null);
		}
		return true;
	}

	// ---------------------------------TEXT
	// PASSWORD---------------------------
	/**
	 * 初始化密码信息
	 * 
	 * @param pwd
	 * @return
	 */
	public boolean saveTextPwd(PwdTextBean pwd) {
		// Keeps exactly one row, because the table is dropped and recreated before each insert and
		// so replaces the previous password and recovery answer. pwd and find_w are stored as
		// MD5.Md5 output and find_q as given. Returns false if any step throws.
		SQLiteDatabase sld = null;
		try {
			sld = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			String tbname = TB_PWD;
			String sql = "drop table if exists " + tbname;
			sld.execSQL(sql);
			sql = "create table if not exists " + tbname
					+ "(pwd varchar(200),find_q varchar(200),find_w varchar(200))";
			sld.execSQL(sql);

			ContentValues cv = new ContentValues();
			cv.put("pwd", MD5.Md5(pwd.getPwd()));
			cv.put("find_q", pwd.getFind_q());
			cv.put("find_w", MD5.Md5(pwd.getFind_w()));
			sld.insert(tbname, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeDB(sld, null);
		}
		return true;
	}

	/**
	 * 获取密码信息
	 * 
	 * @return
	 */
	public PwdTextBean getTextPwdInfo() {
		// Has three outcomes. It returns null when TB_PWD is missing or anything throws. It
		// returns a bean with unset fields when the table has no row. Otherwise it reads the first
		// row by position (pwd, find_q, find_w) and adds the second password from
		// TB_PRETENDED_PWD.
		String tabName = TB_PWD;
		PwdTextBean bean = new PwdTextBean();
		SQLiteDatabase sld = null;
		Cursor cursor = null;
		try {
			String sql = "select * from " + tabName;
			sld = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			if (!tabIsExist(sld, tabName)) {
				bean = null;
			} else {
				cursor = sld.rawQuery(sql, null);
				if (cursor.moveToNext()) {
					bean.setPwd(cursor.getString(0));
					bean.setFind_q(cursor.getString(1));
					bean.setFind_w(cursor.getString(2));
					// Passes the open connection, so the second password is read without opening
					// another; this method's finally closes it.
					String f_pwd = getPretendedTextPwd(sld);
					bean.setFalse_pwd(f_pwd);
				}
			}
		} catch (Exception e) {
			return null;
		} finally {
			closeDB(sld, cursor);
		}
		return bean;

	}

	/**
	 * 获取伪密码
	 * 
	 * @param sld
	 * @return
	 */
	public String getPretendedTextPwd(SQLiteDatabase sld) {
		// Works on the caller's connection and leaves closing it to the caller. Returns the first
		// column of the first row, or null when the table is missing, empty or the query throws.
		String tabName = TB_PRETENDED_PWD;
		String pwd = null;
		try {
			String sql = "select * from " + tabName;
			if (!tabIsExist(sld, tabName)) {
				pwd = null;
			} else {
				Cursor cursor = sld.rawQuery(sql, null);
				if (cursor.moveToNext()) {
					pwd = cursor.getString(0);
				}
			}
		} catch (Exception e) {
		}
		return pwd;
	}

	/**
	 * 存储伪密码
	 * 
	 * @param pwd
	 * @return
	 */
	public boolean savePretendedTextPwd(String pwd) {
		// Uses the same drop-and-recreate pattern as saveTextPwd and keeps one row, but stores the
		// value as passed in.
		SQLiteDatabase sld = null;
		try {
			sld = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			String tbname = TB_PRETENDED_PWD;
			String sql = "drop table if exists " + tbname;
			sld.execSQL(sql);
			sql = "create table if not exists " + tbname
					+ "(pwd varchar(200))";
			sld.execSQL(sql);
			ContentValues cv = new ContentValues();
			cv.put("pwd", pwd);
			sld.insert(tbname, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeDB(sld, null);
		}
		return true;
	}

	// ---------------------------------PHONE---------------------------

	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };

	/**
	 * 从手机本地获取该手机的所有联系人信息
	 * 
	 * @return 返回联系人信息列表
	 */
	public List<ContactsBean> getConstactFromPhone() {
		// Reads every phone row from the system contacts provider and returns one ContactsBean per
		// non-empty number, so a contact with several numbers yields several beans. Columns are
		// read by position in PHONES_PROJECTION order: 0 name, 1 number, 2 photo id, 3 contact id.
		// Photos are not loaded, so the bitmap stays null, and last_time starts at 0.
		List<ContactsBean> list = new ArrayList<ContactsBean>();
		String contactName = null;
		String phoneNumber = null;
		Long contactid = null;
		Long photoid = null;
		Bitmap contactPhoto = null;
		ContentResolver resolver = context.getContentResolver();
		// 首先，先取item_name+item_value的集合 存储到list里面
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);
		try {
			// query may return null; the list is then returned empty.
			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {
					// A row that throws is skipped and the loop carries on with the next one.
					try {
						// 得到号码
						phoneNumber = phoneCursor.getString(1);
						// 得到手机号码
						if (TextUtils.isEmpty(phoneNumber))
							continue;
						else {
							// replace removes every occurrence of "+86", not only a leading one.
							// If a plus remains after that, the first character is cut whatever it
							// is; e.g. "+1 23" becomes "1 23" and then "123" once spaces are
							// removed, before extractNumeral.
							if (phoneNumber.startsWith("+86"))
								phoneNumber = phoneNumber.replace("+86", "");
							// 防止呼叫完整手机号码失败
							if (phoneNumber.contains("+")) {
								phoneNumber = phoneNumber.substring(1);
							}
							//去除所有空格、违法
							phoneNumber = phoneNumber.replaceAll(" ", "");
							phoneNumber.replaceAll("-", "");
							phoneNumber = StringUtil.extractNumeral(phoneNumber);
						}
						// 得到联系人名称
						contactName = phoneCursor.getString(0);
						// 得到联系人ID
						contactid = phoneCursor.getLong(3);
						// 得到联系人头像ID
						photoid = phoneCursor.getLong(2);
						// 此处不获取头像
						ContactsBean bean = new ContactsBean(contactName,
								phoneNumber, contactPhoto, contactid, photoid,
								null, 0l);
						list.add(bean);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(null, phoneCursor);
		}
		return list;
	}

	/**
	 * 该方法读取sim卡中联系人信息
	 * 
	 * @return
	 */
	public List<ContactsBean> getConstactFromSIM() {
		// Reads contacts from the SIM URI with the same projection but normalizes numbers
		// differently from getConstactFromPhone. Only name and number are filled, while ids, photo
		// and bitmap stay null. Any exception ends the scan and returns what was collected up to
		// then.
		List<ContactsBean> list = new ArrayList<ContactsBean>();
		ContentResolver resolver = context.getContentResolver();
		// 获取Sims卡联系人
		Uri uri = Uri.parse("content://icc/adn");
		Cursor phoneCursor = null;
		try {
			phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null,
					null);
			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {
					// 手机号码
					String phoneNumber = phoneCursor.getString(1);
					if (TextUtils.isEmpty(phoneNumber)) {
						continue;
					} else {
						// A "+86" anywhere causes the first three characters to be dropped; e.g.
						// "+86 123" becomes " 123", and extractNumeral then handles the space.
						if (phoneNumber.contains("+86")) { // 去除到+86
							phoneNumber = phoneNumber.substring(3);
						}
						// Only a leading plus triggers this, but replace then removes every plus
						// in the number.
						if (phoneNumber.startsWith("+")) { // 去除到手机号前缀的+号
							phoneNumber = phoneNumber.replace("+", "");
						}
						phoneNumber = phoneNumber.replaceAll("-", ""); // 处理手机号码中的 -
						phoneNumber = StringUtil.extractNumeral(phoneNumber); // 去除到手机号码中的空格
					}
					// 得到联系人名称
					String contactName = phoneCursor.getString(0);
					// 联系人信息
					ContactsBean bean = new ContactsBean(contactName,
							phoneNumber, null, null, null, null, 0l);
					list.add(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(null, phoneCursor);
		}
		return list;
	}

	// ---------------------------------PRIVATE
	// CONTACTS---------------------------
	/**
	 * 添加私密信息的联系人
	 * 
	 * @param list
	 * @return
	 */
	public boolean addPrivateContacts(List<ContactsBean> list) {
		// Adds each bean unless a row with the same phone and name already exists, so repeated
		// calls don't duplicate rows. New rows start with last_time 0, which places them after
		// contacts with newer activity in getPrivateContacts, and each gets a tb_photo row with no
		// path. There is no transaction: rows inserted before an exception stay, and false is
		// returned.
		SQLiteDatabase sld = null;
		String tabName = TB_CONTACTS;
		Cursor cursor = null;
		try {
			sld = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			String sql = "create table if not exists "
					+ tabName
					+ "(f_phone varchar(200),f_name varchar(200),f_contacts_id varchar(200),f_photo_id varchar(200),last_time long)";
			sld.execSQL(sql);

			for (int i = 0; i < list.size(); i++) {
				ContactsBean bean = list.get(i);
				String sql1 = "select * from " + tabName
						+ " where f_phone =? and f_name =?";
				cursor = sld.rawQuery(sql1, new String[] {
						String.valueOf(bean.getContactsPhone()),
						String.valueOf(bean.getContactsName()) });
				if (!cursor.moveToNext()) {
					ContentValues cv = new ContentValues();
					cv.put("f_phone", bean.getContactsPhone());
					cv.put("f_name", bean.getContactsName());
					cv.put("f_contacts_id", bean.getContactsId());
					cv.put("f_photo_id", bean.getPhotoid());
					cv.put("last_time", 0);
					sld.insert(tabName, null, cv);
					// 插入照片
					insertPhoto(bean.getContactsPhone(), bean.getContactsId(),
							sld, cursor, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeDB(sld, cursor);
		}
		return true;
	}

	/**
	 * 从本地私密数据表获取 私密联系人
	 * 
	 * @return
	 */
	public List<ContactsBean> getPrivateContacts() {
		// Returns private contacts with the latest activity first (last_time descending). It
		// returns an empty list when the table is missing and null on any exception, so callers
		// must check both. Each photo path comes from the private getPhoto overload, which opens
		// its own connection for every row.
		List<ContactsBean> list = new ArrayList<ContactsBean>();
		String tabName = TB_CONTACTS;
		SQLiteDatabase sld = null;
		Cursor cursor = null;
		try {
			sld = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			if (!tabIsExist(sld, tabName)) {
				return list;
			} else {
				String sql = "select * from " + tabName
						+ " order by last_time DESC";
				cursor = sld.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					ContactsBean bean = new ContactsBean();
					bean.setContactsPhone(cursor.getString(0));
					bean.setContactsName(cursor.getString(1));
					// A SIM or typed contact may have been stored without ids.
					bean.setContactsId(cursor.isNull(2) ? null : Long.parseLong(cursor.getString(2)));
					bean.setPhotoid(cursor.isNull(3) ? null : Long.parseLong(cursor.getString(3)));
					bean.setPhotoPath(getPhoto(bean.getContactsPhone(),
							bean.getContactsId(), sld, cursor));
					list.add(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeDB(sld, cursor);
		}
		return list;
	}

	/**
	 * Looks up one stored contact by contact id and phone. Returns null when the table is missing,
	 * nothing matches or an exception is caught. contactId goes into the SQL text, so a null id
	 * yields "= null", which SQLite never treats as true.
	 */
	public ContactsBean getPrivateContact(Long contactId, String phone) {
		ContactsBean bean = null;
		String tabName = TB_CONTACTS;
		SQLiteDatabase sld = null;
		Cursor cursor = null;
		try {
			sld = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			if (!tabIsExist(sld, tabName)) {
				return bean;
			} else {
				String sql = "select * from " + tabName + " where f_contacts_id = " + contactId + " and f_phone = ?";
				cursor = sld.rawQuery(sql, new String[] { String.valueOf(phone) });
				if (cursor.moveToNext()) {
					bean = new ContactsBean();
					bean.setContactsPhone(cursor.getString(0));
					bean.setContactsName(cursor.getString(1));
					bean.setContactsId(Long.parseLong(cursor.getString(2)));
					bean.setPhotoid(Long.parseLong(cursor.getString(3)));
					bean.setPhotoPath(getPhoto(bean.getContactsPhone(), bean.getContactsId(), sld, cursor));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeDB(sld, cursor);
		}
		return bean;
	}

	/**
	 * 插入联系人头像
	 * 
	 * @param phone
	 * @param contact_id
	 */
	public void insertPhoto(String phone, Long contact_id, SQLiteDatabase sld,
			Cursor cursor, String photo_path) {
		// Upserts the tb_photo row keyed by contact_id and phone on the caller's connection,
		// creating the table first, and does not close sld. contact_id goes into the SQL text and
		// phone is bound. The table's columns are id, contact_id, photo_path, phone, so readers
		// take the path from index 2.
		String sql;
		sql = "create table if not exists tb_photo(id INTEGER PRIMARY KEY AUTOINCREMENT,contact_id long,photo_path varchar(30),phone varchar(30))";
		sld.execSQL(sql);
		sql = "select * from tb_photo where contact_id = " + contact_id
				+ " and phone = ?";
		Cursor cursor1 = sld.rawQuery(sql, new String[] { String.valueOf(phone) });
		if (cursor1.moveToNext()) {
			sql = "update tb_photo set photo_path = ? where contact_id = "
					+ contact_id + " and phone = ?";
			sld.execSQL(sql, new Object[] { String.valueOf(photo_path),
					String.valueOf(phone) });
		} else {
			ContentValues contentValues = new ContentValues();
			contentValues.put("contact_id", contact_id);
			contentValues.put("photo_path", photo_path);
			contentValues.put("phone", phone);
			sld.insert("tb_photo", null, contentValues);
		}
	}

	/**
	 * 更新联系人头像
	 * 
	 * @param contact_id
	 * @param photo_path
	 */
	public void updataPhoto(Long contact_id, String photo_path, String phone) {
		// Opens its own connection, makes sure tb_photo exists and updates the matching row's
		// path. When no row matches it calls insertPhoto, which repeats the lookup and then
		// inserts. Errors are printed and swallowed, so callers get no failure signal.
		SQLiteDatabase sld = null;
		String sql;
		Cursor cursor = null;
		String tabName = TB_PHOTO;
		try {
			sld = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			sql = "create table if not exists tb_photo(id INTEGER PRIMARY KEY AUTOINCREMENT,contact_id long,photo_path varchar(30),phone varchar(30))";
			sld.execSQL(sql);
			sql = "select * from " + tabName + " where contact_id = "
					+ contact_id + " and phone = ?";
			cursor = sld.rawQuery(sql, new String[] { String.valueOf(phone) });
			if (cursor.moveToFirst()) {
				sql = "update " + tabName + " set photo_path = ? where contact_id = "
						+ contact_id + " and phone = ?";
				sld.execSQL(sql, new Object[] { String.valueOf(photo_path),
						String.valueOf(phone) });
			} else {
				insertPhoto(phone, contact_id, sld, cursor, photo_path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(sld, cursor);
		}
	}

	/**
	 * 获取联系人头像地址
	 * 
	 * @param contact_id
	 * @return
	 */
	public String getPhoto(Long contact_id, String phone) {
		// Returns photo_path (column 2) of the first matching tb_photo row. It returns null when
		// nothing matches or the query throws, which includes the case where tb_photo does not
		// exist yet.
		SQLiteDatabase sld = null;
		String sql;
		String tabName = TB_PHOTO;
		String photopath = null;
		try {
			sld = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			sql = "select * from " + tabName + " where contact_id = "
					+ contact_id + " and phone = ?";
			Cursor cursor1 = sld.rawQuery(sql, new String[] { String.valueOf(phone) });
			if (cursor1.moveToNext()) {
				photopath = cursor1.getString(2);
			}
			cursor1.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeDB(sld, null);
		}
		return photopath;
	}

	/**
	 * 重载 主要用于在 获取私密联系人是调用
	 * 
	 * @param contact_id
	 * @param sld
	 * @param cursor
	 * @return
	 */
	private String getPhoto(String phone, Long contact_id, SQLiteDatabase sld,
			Cursor cursor) {
		// Overload called while getPrivateContacts and getPrivateContact walk their own cursor.
		// The sld argument is replaced by a fresh connection opened by path, and only that one is
		// closed in finally, so the caller's connection and cursor stay open.
		String sql;
		String tabName = TB_PHOTO;
		String photopath = null;
		try {
			sld = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			sql = "select * from " + tabName + " where contact_id = "
					+ contact_id + " and phone = ?";
			Cursor cursor1 = sld.rawQuery(sql, new String[] { String.valueOf(phone) });
			if (cursor1.moveToNext()) {
				photopath = cursor1.getString(2);
			}
			cursor1.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeDB(sld, null);
		}
		return photopath;
	}

	/**
	 * 主界面 短信布局
	 * 
	 * @param type
	 * @return
	 */
	public List<MsgBean> getAllMsg(int type) {
		// Builds the conversation list: one MsgBean per existing table, holding that table's
		// latest row. Type 0 takes numbers from tb_msgtbname (newest last_time first) and type 1
		// takes them from the private contacts, and the result keeps that order. Returns null if
		// anything throws, including when getPrivateContacts returned null.
		List<MsgBean> list = new ArrayList<MsgBean>();
		SQLiteDatabase sld = null;
		Cursor cursor = null;
		List<ContactsBean> con_list = null;
		String tabType;
		if (type == 0) {
			con_list = getMsgTbName();
			tabType = TB_MSG_NORMAL;
		} else {
			con_list = getPrivateContacts();
			tabType = TB_MSG;
		}
		try {
			sld = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			for (int i = 0; i < con_list.size(); i++) {
				ContactsBean con = con_list.get(i);
				String tabName = tabType + "_" + con.getContactsPhone();
				if (tabIsExist(sld, tabName)) {
					// SQLite fills bare columns from the row where max(rowid) is found, so this
					// returns the last inserted message. Column 0 is that rowid and the table's
					// columns start at 1, which puts content at 2, time at 3, f_hasRead at 5 and
					// sendfail at 6.
					String sql = "select max(rowid), * from " + quoteIdentifier(tabName);
					// Closes the previous table's cursor before the variable is reused; the last
					// one is closed in finally.
					closeDB(null, cursor);
					cursor = sld.rawQuery(sql, null);
					if (cursor.moveToNext()) {
						MsgBean msg = new MsgBean();
						msg.setContent(cursor.getString(2));
						//普通信息需要获取与联系人姓名有些呢
						if (type == 0) {
							// Ordinary numbers have no stored name, so it is looked up in the
							// contacts provider, falling back to the number itself.
							con = getPeopleNameFromPerson(con);
							msg.setName(con.getContactsName());
						} else {
							msg.setName(con.getContactsName());
						}
						msg.setPhone(con.getContactsPhone());
						msg.setTime(cursor.getLong(3));
						msg.setHasRead(cursor.getInt(5));
						msg.sendFail = cursor.getInt(6);
						msg.setId(cursor.getInt(0));
						msg.setContactsBean(con);
						list.add(msg);
					}
				}
			}
		} catch (Exception e) {
			list = null;
			e.printStackTrace();
		} finally {
			closeDB(sld, cursor);
		}
		return list;
	}

	/**
	 * 操作 tb_msgtbname 保存当前存在的短信表名
	 * 
	 * @param phone
	 * @param type
	 *            1新建或者更新 2删除
	 */
	public void notifyMsgTbName(String phone, int type, long time) {
		// Keeps tb_msgtbname, the list of ordinary conversation tables, up to date. Type 1
		// inserts, 2 deletes and 3 updates last_time; any other value does nothing. It uses the
		// helper connection rather than db_path and creates the table first in case it is missing.
		String sql = "create table if not exists " + TB_MSGTBNAME
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "tb_name varchar(20),last_time long)";
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.execSQL(sql);
			// Strips plus signs, spaces and dashes to form the stored key, e.g. "+1 234-5" becomes
			// "12345".
			String s_phone = phone.replace("+", "").replaceAll(" ", "");
			s_phone = s_phone.replaceAll("-", "");
			sql = "select * from " + TB_MSGTBNAME + " where tb_name=?";
			Cursor cursor = db.rawQuery(sql, new String[] { s_phone });
			// A type 1 call for a number already listed becomes an update (3), so this path keeps
			// at most one row per number.
			if (cursor.moveToNext()) {
				if (type == 1) {
					type = 3;
				}
			}
			switch (type) {
			case 1:
				ContentValues cv = new ContentValues();
				cv.put("tb_name", s_phone);
				cv.put("last_time", time);
				db.insert(TB_MSGTBNAME, null, cv);
				break;
			case 2:
				db.delete(TB_MSGTBNAME, "tb_name = ?", new String[] { s_phone });
				break;
			case 3:
				// time is written into the SQL text; only tb_name is bound.
				sql = "update " + TB_MSGTBNAME + " set last_time=" + time
						+ " where tb_name=?";
				db.execSQL(sql, new Object[] { s_phone });
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db, null);
		}
	}

	/**
	 * Returns one bean per tb_msgtbname row, newest last_time first, with only the phone (column
	 * 1, tb_name) set. An exception, such as a missing table, gives an empty list.
	 */
	public List<ContactsBean> getMsgTbName() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<ContactsBean> list = new ArrayList<ContactsBean>();
		try {
			db = this.getWritableDatabase();
			String sql = "select * from " + TB_MSGTBNAME
					+ " order by last_time desc";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				ContactsBean bean = new ContactsBean();
				bean.setContactsPhone(cursor.getString(1));
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<ContactsBean>();
		} finally {
			closeDB(db, cursor);
		}
		return list;
	}

	// ---------------------------------基本操作MSG---------------------------
	/**
	 * 根据联系人的phone获取所有MSG数据
	 * 
	 * @param phone
	 * @param type
	 *            0普通1私密
	 * @param offset
	 *            分页偏移量，从0开始
	 * @param isAll
	 *            返回所有
	 * @return
	 */
	public List<MsgBean> getMsgList(String phone, int offset, boolean isAll,
			int type, ContactsBean con) {
		// Reads one conversation table: all rows when isAll is true, otherwise a 30-row page
		// counted back from the end. Each row becomes a MsgBean whose phone is the caller's raw
		// phone and, when con is given, whose contact and name come from con. Returns an empty
		// list when the table is missing and null on any exception.
		List<MsgBean> list = new ArrayList<MsgBean>();
		SQLiteDatabase sld = null;
		Cursor cursor = null;
		try {
			sld = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			// Same normalization as insertNewMsg, so both build the same table name. Dashes and
			// spaces go, and a number with a plus loses its first character and keeps its last 11,
			// e.g. "+1234567890123" gives "34567890123".
			String phoneTab = phone.toString().replaceAll("-", "")
					.replaceAll(" ", "");
			if (phoneTab.contains("+")) {
				phoneTab = phoneTab.substring(1);
				if (phoneTab.length() > 11) {
					phoneTab = phoneTab.substring(phoneTab.length() - 11);
				}
			}
			String tabName = TB_MSG_NORMAL + "_" + phoneTab;
			if (type == 1) {
				tabName = TB_MSG + "_" + phoneTab;
			}
			if (!tabIsExist(sld, tabName)) {
				return list;
			} else {
				String sql = null;
				if (isAll) {
					sql = "select * from " + quoteIdentifier(tabName);
				} else {
					// Pages run backward from the end of the table. With 100 rows, offset 0 gives
					// index 30 and so skips 70 and takes 30. Offset 30 skips 40. Offset 90 gives
					// 120 and then -20, so count becomes 10 from the start. Offset 100 gives count
					// 0 and an empty page.
					int count = 30;
					int pagecount = 0;
					int index = offset + count;
					// Only offset -30 makes the sum 0; it is then treated like offset 0.
					if (index == 0) {
						index = count;
					}
					sql = "select  count(*) from " + quoteIdentifier(tabName);
					cursor = sld.rawQuery(sql, null);
					if (cursor.moveToNext()) {
						pagecount = cursor.getInt(0);
						index = pagecount - index;
						if (index <= 0) {
							count += index;
							index = 0;
						}
					}
					sql = "select * from " + quoteIdentifier(tabName) + " limit (" + index
							+ ") , " + count;
					// The count cursor is closed before the variable is reused for the page query.
					closeDB(null, cursor);
				}
				cursor = sld.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					// Positions follow the column order created in insertNewMsg: 1 content, 2
					// time, 3 type, 5 sendfail; f_hasRead is looked up by name.
					String content = cursor.getString(1);
					MsgBean msg = new MsgBean();
					msg.setContent(content);
					msg.setTime(cursor.getLong(2));
					msg.setType(cursor.getInt(3));
					msg.setPhone(phone);
					msg.setHasRead(cursor.getInt(cursor
							.getColumnIndex("f_hasRead")));
					if (con != null) {
						msg.setContactsBean(con);
						msg.setName(con.getContactsName());
					}
					msg.sendFail = cursor.getInt(5);
					list.add(msg);
				}
			}
		} catch (Exception e) {
			list = null;
			e.printStackTrace();
		} finally {
			closeDB(sld, cursor);
		}
		return list;
	}

	/**
	 * 插入一条消息
	 * 
	 * @param msg
	 * @return 返回消息的Id
	 */
	public int insertNewMsg(MsgBean msg, int type) {
		// Appends one message to its conversation table, creating the table on first use. Returns
		// the new row id, or -1 if the insert block throws. It records activity first: for type 1
		// it moves the private contact's last_time to the message time, and otherwise it registers
		// or updates the number in tb_msgtbname. The normalized phone decides the table name,
		// while the raw phone is stored in f_phone.
		int id = -1;
		String phone = msg.getPhone().replaceAll("-", "").replaceAll(" ", "");
		if (phone.contains("+")) {
			phone = phone.substring(1);
			if (phone.length() > 11) {
				phone = phone.substring(phone.length() - 11);
			}
		}
		String tabName = TB_MSG_NORMAL + "_" + phone;
		if (type == 1) {
			tabName = TB_MSG + "_" + phone;
			// A private message must carry a contact bean. con and msg.getContactsBean() are one
			// object, so only last_time changes in the stored row.
			ContactsBean con = msg.getContactsBean();
			con.setLastTime(msg.getTime());
			updateContacts(con, msg.getContactsBean());
		} else {
			notifyMsgTbName(phone, 1, msg.getTime());
		}
		SQLiteDatabase sld = null;
		Cursor cursor = null;
		try {
			sld = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			String sql = "create table if not exists "
					+ quoteIdentifier(tabName)
					+ "(f_phone varchar(200),f_content varchar(500),f_time long,f_type integer,f_hasRead integer,sendfail integer,persion integer,id INTEGER PRIMARY KEY AUTOINCREMENT)";
			sld.execSQL(sql);
			ContentValues cv = new ContentValues();
			cv.put("f_phone", msg.getPhone());
			cv.put("f_content", msg.getContent());
			cv.put("f_time", msg.getTime());
			cv.put("f_type", msg.getType());
			cv.put("f_hasRead", msg.getHasRead());
			cv.put("sendfail", msg.sendFail);
			// persion is written only when the file's user_version is above 0, as checkDBUpdate
			// sets it; upgradeDB is what adds that column to older tables.
			if (sld.getVersion() > 0) {
				cv.put("persion", msg.getPersion());
			}
			sld.insert(quoteIdentifier(tabName), null, cv);

			// id is INTEGER PRIMARY KEY and so an alias of rowid, which makes max(rowid) right
			// after the insert the new message's id, the value updateMsg matches on.
			sql = "select max(rowid), id from " + quoteIdentifier(tabName);
			cursor = sld.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				id = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(sld, cursor);
		}
		return id;
	}

	/**
	 * 删除与该号码的整个对话
	 * 
	 * @param msg
	 * @return
	 */
	public boolean delDialog(MsgBean msg, int type) {
		// Drops the whole conversation table. The phone is used exactly as passed, so it must
		// already match the table's suffix. tb_msgtbname and the contact rows are left as they
		// are.
		String tabName = TB_MSG_NORMAL + "_" + msg.getPhone();
		if (type == 1) {
			tabName = TB_MSG + "_" + msg.getPhone();
		}
		SQLiteDatabase sld = null;
		try {
			sld = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			String sql = "drop table if exists " + quoteIdentifier(tabName);
			sld.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeDB(sld, null);
		}
		return true;
	}

	/**
	 * 更新一条信息
	 * 
	 * @param msg
	 * @return
	 */
	public boolean updateMsg(MsgBean msg, int type) {
		// Changes only sendfail and f_hasRead of the row whose id equals msg.getId(), with the
		// values written as numbers into the SQL text. As in delDialog, the phone must already
		// match the table suffix.
		String tabName = TB_MSG_NORMAL + "_" + msg.getPhone();
		if (type == 1) {
			tabName = TB_MSG + "_" + msg.getPhone();
		}
		SQLiteDatabase sld = null;
		try {
			sld = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			String sql = "update " + quoteIdentifier(tabName) + " set sendfail="
					+ msg.sendFail + ",f_hasRead=" + msg.getHasRead()
					+ " where id=" + msg.getId();
			sld.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeDB(sld, null);
		}
		return true;
	}

	/**
	 * 更新私密联系人
	 * 
	 * @param bean
	 * @return
	 */
	public boolean updateContacts(ContactsBean et_bean, ContactsBean bean) {
		// Finds the row by bean's current phone and name and writes et_bean's phone, name and
		// last_time. Passing the same bean twice, as insertNewMsg and upgradeDB do, changes only
		// last_time.
		SQLiteDatabase sld = null;
		Cursor cursor = null;
		try {
			sld = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			String sql = "update " + TB_CONTACTS + " set f_phone=?, f_name=?, last_time="
					+ et_bean.getLastTime() + " where f_phone =? and f_name =?";
			sld.execSQL(sql, new Object[] {
					String.valueOf(et_bean.getContactsPhone()),
					String.valueOf(et_bean.getContactsName()),
					String.valueOf(bean.getContactsPhone()),
					String.valueOf(bean.getContactsName()) });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeDB(sld, cursor);
		}
		return true;
	}

	// ---------------------------------IMPORT FROM
	// PRIVATESMS---------------------------
	/**
	 * 获取本地私密联系人对应的短信
	 * 
	 * @param privateMode
	 *            true只获取私密联系人的短信 false获取全部
	 * @return
	 */
	public List<List<MsgBean>> getSmsInPhone(
			List<ContactsBean> list_contactsbean_input, boolean privateMode) {
		// Reads every SMS from the system store, newest first, and groups them by the numerals of
		// the address, so each inner list is one conversation in newest-first order. In private
		// mode only messages whose normalized address equals a given contact's phone are kept, and
		// the first matching contact is used. Otherwise every message is kept and named by a
		// contacts lookup for each message. The outer order follows HashMap iteration and is not
		// defined. Returns null when the query fails or yields no cursor.
		HashMap<String, List<MsgBean>> map = new HashMap<String, List<MsgBean>>();
		List<List<MsgBean>> list = new ArrayList<List<MsgBean>>();
		StringBuilder sb = new StringBuilder();
		Cursor cur = null;
		try {
			Uri uri = Uri.parse("content://sms/");
			String[] projection = new String[] { "thread_id", "address",
					"person", "body", "date", "type" };
			cur = context.getContentResolver().query(uri, projection, null,
					null, "date desc"); // 获取手机内部短信
			if (cur.moveToFirst()) {
				int index_Address = cur.getColumnIndex("address");
				int index_Person = cur.getColumnIndex("person");
				int index_Body = cur.getColumnIndex("body");
				int index_Date = cur.getColumnIndex("date");
				int index_Type = cur.getColumnIndex("type");
				//获取对话线程id
				int index_id = cur.getColumnIndex("thread_id");
				do {
					String strAddress = cur.getString(index_Address);
					int intPerson = cur.getInt(index_Person);
					String strbody = cur.getString(index_Body);
					long longDate = cur.getLong(index_Date);
					int intType = cur.getInt(index_Type);
					// thread_id is kept as sms_id; deletSmsInPhone later uses it to delete the
					// whole conversation.
					long long_id = cur.getLong(index_id);
					String strDate = TimeUtil.timeStr(longDate);
					String strType = "null";
					if (intType == 1) {
						strType = "接收";
					} else if (intType == 2) {
						strType = "发送";
					}
					// 测试代码
					sb.append("[ ");
					sb.append("strAddress" + "-" + strAddress + ", ");
					sb.append("intPerson" + "-" + intPerson + ", ");
					sb.append("strbody" + "-" + strbody + ", ");
					sb.append("strDate" + "-" + strDate + ", ");
					sb.append("strType" + "-" + strType);
					sb.append(" ]\n\n");
					// 测试代码
					String phone = StringUtil.extractNumeral(strAddress);
					if (privateMode) {
						for (ContactsBean bean_contacts : list_contactsbean_input) {
							if (phone.equals(bean_contacts.getContactsPhone())) {
								List<MsgBean> listcontactssms = map.get(phone);
								if (listcontactssms == null) {
									listcontactssms = new ArrayList<MsgBean>();
								}
								MsgBean bean_msg = new MsgBean();
								bean_msg.setContent(strbody);
								bean_msg.setHasRead(1);
								bean_msg.setName(bean_contacts.getContactsName());
								bean_msg.setTime(longDate);
								bean_msg.setSms_id(long_id);
								bean_msg.setPersion(intPerson);
								bean_msg.setPhone(bean_contacts
										.getContactsPhone());
								bean_msg.setContactsBean(bean_contacts);
								// 判断该条记录是发送还是接收 直接决定了该短信是放置在屏幕左侧还是右侧
								if (intType == 1) {
									bean_msg.setType(Constants.SMS_TYPE_RECEIVE);
								} else {
									bean_msg.setType(Constants.SMS_TYPE_SEND);
								}
								listcontactssms.add(bean_msg);
								map.put(phone, listcontactssms);
								break;
							}
						}
					} else {
						List<MsgBean> listcontactssms = map.get(phone);
						if (listcontactssms == null) {
							listcontactssms = new ArrayList<MsgBean>();
						}
						MsgBean bean_msg = new MsgBean();
						bean_msg.setContent(strbody);
						bean_msg.setHasRead(1);
						bean_msg.setTime(longDate);
						bean_msg.setSms_id(long_id);
						bean_msg.setPersion(intPerson);
						// Non-private beans keep the raw address as their phone, while the map key
						// is the extracted numerals.
						bean_msg.setPhone(strAddress);
						ContactsBean con = new ContactsBean();
						con.setContactsPhone(strAddress);
						bean_msg.setName(getPeopleNameFromPerson(con)
								.getContactsName());
						// Every type other than 1 (received) is treated as sent.
						if (intType == 1) {
							bean_msg.setType(Constants.SMS_TYPE_RECEIVE);
						} else {
							bean_msg.setType(Constants.SMS_TYPE_SEND);
						}
						listcontactssms.add(bean_msg);
						map.put(phone, listcontactssms);
					}
				} while (cur.moveToNext());
			}
			Set<String> key = map.keySet();
			for (String k : key) {
				list.add(map.get(k));
			}
		} catch (Exception e) {
			list = null;
			e.printStackTrace();
		} finally {
			closeDB(null, cur);
		}
		return list;
	}

	/**
	 * 通过号码从本地数据库获取联系人姓名
	 * 
	 * @param con
	 * @return
	 */
	public ContactsBean getPeopleNameFromPerson(ContactsBean con) {
		// Fills con's name and contact id from the first PhoneLookup match for its phone and
		// returns that same bean. When there is no match or no phone, the name becomes the phone
		// itself.
		String address = con.getContactsPhone();
		String strPeopleName = "";
		if (address != null && address != "") {
			String[] projection = { People.DISPLAY_NAME, People.NUMBER,
					People._ID };
			Uri uri_Person = Uri.withAppendedPath(
					PhoneLookup.CONTENT_FILTER_URI, address);
			Cursor cursor = context.getContentResolver().query(uri_Person,
					projection, null, null, null);
			// 将光标移动到开头 ，从电话号码查询联系人不应该有重复的。
			if (cursor.moveToFirst()) {
				// 取得联系人姓名
				int index_PeopleName = cursor
						.getColumnIndex(People.DISPLAY_NAME);
				strPeopleName = cursor.getString(index_PeopleName);
				// 取得联系人id
				int index_id = cursor.getColumnIndex(People._ID);
				con.setContactsName(strPeopleName);
				con.setContactsId(cursor.getLong(index_id));
			} else {
				con.setContactsName(address);
			}
			cursor.close();
		} else {
			con.setContactsName(address);
		}
		return con;
	}

	/**
	 * 查询精确手机号
	 * 
	 * @param phone
	 * @return
	 */
	public List<ContactsBean> queryContactAccurate(String phone) {
		// Returns every PhoneLookup match for the number, or whatever was read before an
		// exception, so an empty list can mean either no match or a failed query.
		List<ContactsBean> list = new ArrayList<ContactsBean>();
		Cursor cursor = null;
		try {
			Uri uri_person = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI, phone);
			String[] projection = { People.DISPLAY_NAME, People.NUMBER,
					People._ID };
			cursor = context.getContentResolver().query(uri_person, projection,
					null, null, null);

			while (cursor.moveToNext()) {
				ContactsBean contact = new ContactsBean();
				// 取得联系人姓名
				int index_PeopleName = cursor
						.getColumnIndex(People.DISPLAY_NAME);
				String strPeopleName = cursor.getString(index_PeopleName);
				// 取得联系人id
				int index_id = cursor.getColumnIndex(People._ID);
				int index_number = cursor.getColumnIndex(People.NUMBER);
				String strPhoneNumber = cursor.getString(index_number);
				contact.setContactsName(strPeopleName);
				contact.setContactsId(cursor.getLong(index_id));
				contact.setContactsPhone(strPhoneNumber);
				list.add(contact);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(null, cursor);
		}
		return list;
	}

	/**
	 * 通过姓名查找联系人
	 * 
	 * @param name
	 * @return
	 */
	public List<ContactsBean> queryContactByName(String name) {
		// Substring match on display name over phone rows, so a contact appears once per number,
		// and % or _ in name act as LIKE wildcards. The id set here is the phone row's _ID, not
		// the contact id.
		List<ContactsBean> list = new ArrayList<ContactsBean>();
		Cursor cursor = null;
		try {
			ContentResolver cr = context.getContentResolver();
			String[] projection = { Phone.DISPLAY_NAME, Phone.NUMBER,
					Phone._ID };
			cursor = cr.query(Phone.CONTENT_URI, projection, Phone.DISPLAY_NAME
					+ " like ?", new String[] { "%" + name + "%" }, null);
			while (cursor.moveToNext()) {
				ContactsBean contact = new ContactsBean();
				String pName = cursor.getString(cursor
						.getColumnIndex(Phone.DISPLAY_NAME));
				String num = cursor.getString(cursor
						.getColumnIndex(Phone.NUMBER));
				long id = cursor.getLong(cursor.getColumnIndex(Phone._ID));
				contact.setContactsName(pName);
				contact.setContactsId(id);
				contact.setContactsPhone(num);
				list.add(contact);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(null, cursor);
		}
		return list;
	}

	/**
	 * 通过号码查找联系人
	 * 
	 * @param number
	 * @return
	 */
	public List<ContactsBean> queryContactByNumber(String number) {
		// Same as queryContactByName but matches inside the stored number text, so the stored
		// formatting (spaces, dashes) affects what matches.
		List<ContactsBean> list = new ArrayList<ContactsBean>();
		Cursor cursor = null;
		try {

			ContentResolver cr = context.getContentResolver();
			String[] projection = { Phone.DISPLAY_NAME, Phone.NUMBER,
					Phone._ID };
			cursor = cr.query(Phone.CONTENT_URI, projection, Phone.NUMBER
					+ " like ?", new String[] { "%" + number + "%" }, null);
			while (cursor.moveToNext()) {
				ContactsBean contact = new ContactsBean();
				String pName = cursor.getString(cursor
						.getColumnIndex(Phone.DISPLAY_NAME));
				String num = cursor.getString(cursor
						.getColumnIndex(Phone.NUMBER));
				long id = cursor.getLong(cursor.getColumnIndex(Phone._ID));
				contact.setContactsName(pName);
				contact.setContactsId(id);
				contact.setContactsPhone(num);
				list.add(contact);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(null, cursor);
		}
		return list;
	}

	/**
	 * 模糊查找(根据联系人姓名或者手机号码)
	 * 
	 * @param key
	 * @return
	 */
	public List<ContactsBean> queryContactFuzzy(String key) {
		// Uses the phone filter URI, which matches on name or number, with the key URI-encoded for
		// the path. Unlike the two LIKE searches, it sets the contact id and passes the number
		// through StringUtil.extractNumeral.
		List<ContactsBean> list = new ArrayList<ContactsBean>();
		Cursor cursor = null;
		String[] projection = { Phone.DISPLAY_NAME, Phone.NUMBER,
				Phone.CONTACT_ID };
		try {
			Uri uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI,
					Uri.encode(key));
			cursor = context.getContentResolver().query(uri, projection, null,
					null, null);
			while (cursor.moveToNext()) {
				ContactsBean contact = new ContactsBean();
				String pName = cursor.getString(cursor
						.getColumnIndex(Phone.DISPLAY_NAME));
				String num = cursor.getString(cursor
						.getColumnIndex(Phone.NUMBER));
				long id = cursor
						.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
				contact.setContactsName(pName);
				contact.setContactsId(id);
				contact.setContactsPhone(StringUtil.extractNumeral(num));
				list.add(contact);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(null, cursor);
		}
		return list;
	}

	/**
	 * 删除本地手机短信表中的短信
	 * 
	 * @param msg
	 * @return
	 */
	public boolean deletSmsInPhone(MsgBean msg) {
		// Deletes the whole system conversation whose thread id is held in sms_id, not a single
		// message. Returns false only when the call throws.
		try {
			Uri uri = Uri.parse("content://sms/conversations/"
					+ msg.getSms_id());
			context.getContentResolver().delete(uri, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/***
	 * 删除私密表中的数据
	 * 
	 * @param phoneNum
	 * @return
	 */
	public boolean delPrivateContact(String phoneNum) {
		// Removes every contact row with this phone, whatever the name; the conversation and photo
		// rows stay.
		String tabName = TB_CONTACTS;
		SQLiteDatabase sld = null;
		try {
			sld = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			String sql = "delete from " + tabName + " where f_phone=?";
			sld.execSQL(sql, new Object[] { String.valueOf(phoneNum) });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeDB(sld, null);
		}
		return true;
	}

	/**
	 * 恢复私密联系人信息至手机
	 * 
	 * @param phoneNum
	 * @return
	 */
	public boolean recoverySmsToPhone(String phoneNum, boolean is_sms,
			Handler handler, int type) {
		// Moves one conversation back to the system SMS store and then removes it from private
		// storage. With is_sms true, each message is written in table order and a what=3 progress
		// message is posted; e.g. the third of 10 shows the recovery_sms text followed by 3/10.
		// The first failed write stops the loop and keeps the table. With is_sms false nothing is
		// written, but the table is still dropped. Unless an exception occurs, the contact row is
		// then deleted and that result is returned.
		try {
			boolean b = true;
			// isAll is true, so the offset -1 has no effect.
			List<MsgBean> list = getMsgList(phoneNum, -1, true, type, null);
			if (is_sms && list != null) {
				int i = 0;
				for (; i < list.size(); i++) {
					MsgBean bean = list.get(i);
					bean.setPhone(phoneNum);
					b = writeSMS(bean);
					if (!b) {
						break;
					}
					Message msg = new Message();
					msg.what = 3;
					String msg_str = context.getResources().getString(
							R.string.recovery_sms)
							+ (i + 1) + "/" + list.size();
					Bundle bundle = new Bundle();
					bundle.putString("msg", msg_str);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
			if (b == true) {
				if (list != null && list.size() > 0) {
					// The bean's phone is reset to the raw argument here before delDialog builds
					// the table name from it.
					MsgBean msg = list.get(0);
					msg.setPhone(phoneNum);
					delDialog(msg, type);
				}
			}
			// 无论还原联系人的短信是否成功 联系人信息均被删除
			b = delPrivateContact(phoneNum);
			return b;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when an exception is thrown, for example when handler is null while is_sms
		// is true.
		return false;
	}

	/**
	 * 添加一条短信到手机
	 * 
	 * @param msg
	 * @return
	 */
	public boolean writeSMS(MsgBean msg) {
		// Rejects a message without phone, without content or without a positive time. The system
		// type is 2 for sent and 1 for anything else, and read is set to 1. The row is inserted
		// through the inbox URI carrying that type. Returns false if validation fails or the
		// insert throws.
		try {
			// 可以设置为接收 发送 草稿
			if (msg.getPhone() == null || msg.getContent() == null
					|| msg.getTime() <= 0) {
				Log.e("write sms", "传入短信参数不正确" + msg.getPhone() + ","
						+ msg.getContent() + "," + msg.getTime());
				return false;
			}
			ContentValues values = new ContentValues();
			values.put("address", msg.getPhone());
			values.put("body", msg.getContent());
			values.put("date", msg.getTime());
			values.put("read", 1);
			if (msg.getType() == Constants.SMS_TYPE_SEND) {
				values.put("type", 2);
			} else {
				values.put("type", 1);
			}
			Uri inbox_uri = Uri.parse("content://sms/inbox");
			context.getContentResolver().insert(inbox_uri, values);

			Cursor cursor = context.getContentResolver().query(inbox_uri, null,
					null, null, null);
			if (cursor != null) {
				try {
					cursor.moveToNext();
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 将私信的短信联系人导入 短信中
	 * 
	 * @return
	 */
	public List<List<MsgBean>> getSmsInPMSGImport() {
		// For each private contact, refreshes the name and id from the contacts provider, then
		// reads all rows of that number's ordinary (type 0) table. Each list is reversed so it
		// runs from the last stored row back to the first. Contacts with no such rows are left
		// out, and an empty or null contact list gives an empty result.
		List<List<MsgBean>> list = new ArrayList<List<MsgBean>>();
		List<ContactsBean> con_list = getPrivateContacts();
		if (con_list != null && con_list.size() > 0) {
			for (int i = 0; i < con_list.size(); i++) {
				ContactsBean con = con_list.get(i);
				con = getPeopleNameFromPerson(con);
				List<MsgBean> msg_list = getMsgList(con.getContactsPhone(), 0,
						true, 0, con);
				if (msg_list != null && msg_list.size() > 0) {
					Collections.reverse(msg_list);
					list.add(msg_list);
				}
			}
		} else {
			return list;
		}
		return list;
	}

	/**
	 * 判断表是否存在
	 * 
	 * @param db
	 * @param tabName
	 * @return
	 */
	public boolean tabIsExist(SQLiteDatabase db, String tabName) {
		// Asks sqlite_master for a table with that exact, trimmed name, bound as a parameter so no
		// quoting is needed. Returns false for a null name, a missing table or any error.
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		String sql = null;
		try {
			sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
			Cursor cursor = db.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Wraps a name in double quotes and doubles any inner quote, e.g. a"b becomes "a""b", so a
	 * table name built from a phone string is read as one identifier.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	// ---------------------------------END私密联系人操作---------------------------
	public void closeDB(SQLiteDatabase db, Cursor cursor) {
		// Handles null and already closed arguments and closes the cursor before its database;
		// every public method that opens its own connection ends here.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
