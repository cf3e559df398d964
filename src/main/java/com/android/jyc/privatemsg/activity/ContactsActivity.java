/*
 * Lists the private contacts read through DBUtil on a background thread and lets the user edit or
 * delete one through two dialogs built once at startup. Worker threads report back through the
 * handler with what codes: 0 means the list is loaded, 2 carries the update result, 3 counts one
 * message written back, and 4 carries the delete result. Code 1 carries a "position" and opens the
 * edit/delete menu; the handler is also handed to ContactsAdapter. editIndex and delIndex carry
 * the chosen row from the menu to the dialog buttons and the workers. The shared list is replaced
 * or changed before the handler pushes it into the adapter.
 */
package com.android.jyc.privatemsg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.jyc.privatemsg.adapter.ContactsAdapter;
import com.android.jyc.privatemsg.bean.ContactsBean;
import com.android.jyc.privatemsg.bean.MsgBean;
import com.android.jyc.privatemsg.util.DBUtil;
import com.ixsanor.android.privatemsg.R;

import java.util.List;

public class ContactsActivity extends BaseActivity implements View.OnClickListener {

	private ListView lv;
	private ContactsAdapter adapter;
	private List<ContactsBean> list;

	private LinearLayout ll_loading;
	private ProgressBar pb_loading;
	private TextView tv_loading;
	private View dlg_editView, dlg_delView;
	private EditText et_name, et_phone;
	private Button btn_editOk, btn_editCancle, btn_delOk, btn_delCancle;
	private CheckBox cb_recoverySMS;
	private Dialog dlg_edit, dlg_del;
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constact);
		setupActionBar();
		createView();
		init();
	}

	/**
	 * Inflates both dialog layouts once, so their fields and buttons exist for the whole activity.
	 * editContacts and delContacts only refill and show the dialogs, and onClick tells the four
	 * buttons apart by identity.
	 */
	private void createView() {
		lv = (ListView) findViewById(R.id.lv_constact);
		ll_loading = (LinearLayout) findViewById(R.id.ll_constact_loading);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loadingview);
		tv_loading = (TextView) findViewById(R.id.tv_loadingview);
		dlg_editView = LayoutInflater.from(this).inflate(
				R.layout.dialog_contacts_edit, null);
		dlg_delView = LayoutInflater.from(this).inflate(
				R.layout.dialog_del_contact, null);
		cb_recoverySMS =(CheckBox) dlg_delView.findViewById(R.id.cb_dlg_delcontact);
		et_name = (EditText) dlg_editView
				.findViewById(R.id.et_editcontacts_name);
		et_phone = (EditText) dlg_editView
				.findViewById(R.id.et_editcontacts_phone);
		btn_editCancle = (Button) dlg_editView
				.findViewById(R.id.btn_editconteats_cancle);
		btn_editOk = (Button) dlg_editView
				.findViewById(R.id.btn_editconteats_ok);
		btn_delOk = (Button) dlg_delView
				.findViewById(R.id.btn_delconteats_ok);
		btn_delCancle = (Button) dlg_delView
				.findViewById(R.id.btn_delconteats_cancle);
		btn_editCancle.setOnClickListener(this);
		btn_editOk.setOnClickListener(this);
		btn_delOk.setOnClickListener(this);
		btn_delCancle.setOnClickListener(this);
		
		dlg_edit = new Dialog(ContactsActivity.this);
		dlg_edit.setContentView(dlg_editView);
		dlg_edit.setTitle(getResources().getString(R.string.edit));
		dlg_del = new Dialog(ContactsActivity.this);
		dlg_del.setContentView(dlg_delView);
		dlg_del.setTitle(getResources().getString(R.string.delete));
		
	}

	/**
	 * Reads the contacts off the main thread, then signals code 0 so the views are updated on the
	 * handler's thread. onRestart calls this again, so the list is reread after returning from
	 * another screen.
	 */
	private void init() {
		new Thread() {
			@Override
			public void run() {
				list = new DBUtil(ContactsActivity.this).getPrivateContacts();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// A null list means the load failed and an empty list means there are no contacts.
				// In both cases the loading area stays visible, with only the spinner hidden, so
				// its text can show the message.
				if (list == null) {
					pb_loading.setVisibility(View.GONE);
					tv_loading.setText(getResources().getString(
							R.string.initfail));
				} else if (list.size() == 0) {
					pb_loading.setVisibility(View.GONE);
					tv_loading.setText(getResources().getString(
							R.string.no_private_contacts));
				} else {
					ll_loading.setVisibility(View.GONE);
					// The first successful load builds the adapter. Later reloads swap in the new
					// list and refresh.
					if (adapter == null) {
						adapter = new ContactsAdapter(list,
								ContactsActivity.this, handler);
						lv.setAdapter(adapter);
					} else {
						adapter.list = list;
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 1:
				int position = msg.getData().getInt("position");
				showMenu(position);
				break;
			case 2:
				// pd was created and shown by updateConstact before its worker started.
				pd.dismiss();
				boolean result = msg.getData().getBoolean("result");
				if (result) {
					dlg_edit.dismiss();
					// On success the worker has already replaced the row in list, so the adapter
					// only needs the reference and a refresh.
					adapter.list = list;
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(
							ContactsActivity.this,
							getResources().getString(R.string.updatefail),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				// Each RecoverySms thread sends one code 3 per message written. Once the count
				// reaches msgCount, for example 23 of 23, the contact itself is deleted through
				// delConstact(false).
				delCount++;
				String s = getResources().getString(R.string.recovery_sms);
				s +=delCount+"/"+msgCount;
				pd.setMessage(s);
				if(delCount==msgCount){
					delConstact(false);
				}
				break;
			case 4:
				if(pd!=null){
					pd.dismiss();
				}
				boolean delResult = msg.getData().getBoolean("result");
				if(delResult){
					// delIndex still holds the row picked in the menu, so that row is dropped from
					// the local list after the database delete succeeds.
					list.remove(delIndex);
					adapter.list=list;
					adapter.notifyDataSetChanged();
					Toast.makeText(ContactsActivity.this, getResources().getString(R.string.del_ok), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ContactsActivity.this, getResources().getString(R.string.del_fail), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onRestart() {
		init();
		super.onRestart();
	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.constact, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the items handled here and otherwise passes on the superclass result.
		boolean b = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_add_constact:
			Intent intent = new Intent(this, AddContactsActivity.class);
			startActivityForResult(intent, MainActivity.REQUESTCODE_ADD_CONSTACT);
			break;
		default:
			b = super.onOptionsItemSelected(item);
			break;
		}
		return b;
	}

	/**
	 * Item index 0 opens edit and index 1 opens delete, matching the order of items.
	 */
	private void showMenu(final int position) {
		final CharSequence[] items = { getResources().getString(R.string.edit),  
				getResources().getString(R.string.delete) };
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.alert_title))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							editContacts(position);
						} else if (which == 1) {
							delContacts(position);
						}
					}
				}).show();
	}

	private void editContacts(int position) {
		// Prefills the fields with the current values; concatenating with "" turns a null value
		// into the text "null".
		et_name.setText(list.get(position).getContactsName() + "");
		et_phone.setText(list.get(position).getContactsPhone() + "");
		editIndex = position;
		dlg_edit.show();
	}

	private void delContacts(int position) {
		delIndex = position;
		dlg_del.show();
	}

	/**
	 * Rows chosen in the menu. The dialog buttons and worker threads read them later, so they are
	 * set before the dialogs are shown.
	 */
	int editIndex = 0;
	int delIndex = 0;

	@Override
	public void onClick(View v) {
		if (v == btn_editOk) {
			updateConstact();
		} else if (v == btn_editCancle) {
			dlg_edit.dismiss();
		}else if(v==btn_delOk){
			delConstact(cb_recoverySMS.isChecked());
		}else if(v==btn_delCancle){
			dlg_del.dismiss();
		}
	}
	
	/**
	 * Shows a non-cancelable spinner, unticks the checkbox for the next time, and closes the
	 * dialog. With recoverySms set, a worker fetches the contact's messages and hands them out in
	 * blocks of ten, one RecoverySms thread each. Otherwise the contact's stored dialog and its
	 * contact row are removed at once, and the result goes out as code 4.
	 */
	private void delConstact(boolean recoverySms){
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
		}
		if(pd!=null&&!pd.isShowing()){
			pd.show();
		}
		cb_recoverySMS.setChecked(false);
		dlg_del.dismiss();
		if(recoverySms){
			new Thread(){
				public void run() {
					DBUtil dbUtil = new DBUtil(ContactsActivity.this);
					ContactsBean bean = list.get(delIndex);
					List<MsgBean> sms_list = dbUtil.getMsgList(bean.getContactsPhone(), -1, true, 1, null);
					if(sms_list!=null&&sms_list.size()>0){
						// Ceiling division: 23 messages give 2 full blocks plus a remainder, so 3
						// threads handle items 0–9, 10–19 and 20–22.
						int threadCount = sms_list.size() / 10;
						if (sms_list.size() % 10 > 0) {
							threadCount++;
						}
						// The counters are reset before any thread starts, so the code 3 messages
						// count only toward this delete.
						delCount = 0;
						msgCount = sms_list.size();
						for (int i = 0; i < threadCount; i++) {
							int start = i * 10;
							// 计算每个线程去读多少条
							int end = (i + 1) * 10;
							// Clamps the last block to the list size.
							if (end > sms_list.size()) {
								end = sms_list.size();
							}
							RecoverySms recoverySms = new RecoverySms(sms_list.subList(start, end),bean.getContactsPhone());
							recoverySms.start();
						}
					}else{
						// There are no messages to write back, so the plain delete runs directly.
						delConstact(false);
					}
				};
			}.start();
		}else{
			DBUtil dbUtil = new DBUtil(ContactsActivity.this);
			MsgBean msgBean = new MsgBean();
			msgBean.setPhone(list.get(delIndex).getContactsPhone());
			// The stored messages for the phone are removed before the contact row; only the
			// contact delete's result is reported.
			dbUtil.delDialog(msgBean, 1);
			boolean result = dbUtil.delPrivateContact(list.get(delIndex).getContactsPhone());
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putBoolean("result", result);
			msg.setData(data);
			msg.what=4;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Write-back progress. The handler's thread advances delCount, and it is compared against
	 * msgCount.
	 */
	int delCount = 0;
	int msgCount =0;
	/**
	 * Writes its slice of messages back through DBUtil.writeSMS and sends one code 3 per message,
	 * so the handler can count up to msgCount. The slice is a subList view over the fetched list.
	 */
	class RecoverySms extends Thread{
		List<MsgBean> sms_list;
		String phoneNum;
		public RecoverySms(List<MsgBean> sms_list,String phoneNum) {
			this.sms_list = sms_list;
			this.phoneNum=phoneNum;
		};

		@Override
		public void run() {
			DBUtil dbUtil = new DBUtil(ContactsActivity.this);
			for (MsgBean msg : sms_list) {
				dbUtil.writeSMS(msg);
				handler.sendEmptyMessage(3);
			}
		}
	}
	/**
	 * Rejects an empty name or phone with a toast. Otherwise it shows a spinner and starts a
	 * worker. The worker builds a new bean that keeps the old avatar, id and photo id but takes
	 * the typed name and phone. It passes the new and old beans to updateContacts and, on success,
	 * stores the new bean in list before posting code 2.
	 */
	private void updateConstact() {
		final String contactsName = et_name.getText().toString();
		final String contactsPhone = et_phone.getText().toString();
		if (contactsName.equals("") || contactsPhone.equals("")) {
			Toast.makeText(this,
					getResources().getString(R.string.not_complete),
					Toast.LENGTH_SHORT).show();
		} else {
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getResources().getString(R.string.loading));
			pd.show();
			new Thread() {
				@Override
				public void run() {
					ContactsBean beanet = new ContactsBean();
					ContactsBean delBean = new ContactsBean();
					ContactsBean bean = list.get(editIndex);
					beanet.setContactsAvatar(bean.getContactsAvatar());
					beanet.setContactsId(bean.getContactsId());
					beanet.setContactsName(contactsName);
					beanet.setContactsPhone(contactsPhone);
					beanet.setPhotoid(bean.getPhotoid());
					beanet.setContactsName(contactsName);
					beanet.setContactsPhone(contactsPhone);
					boolean result = new DBUtil(ContactsActivity.this)
							.updateContacts(beanet, bean);
					if (result) {
						list.set(editIndex, beanet);
					}
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putBoolean("result", result);
					msg.setData(data);
					msg.what = 2;
					handler.sendMessage(msg);
				};
			}.start();

		}
	}
}
