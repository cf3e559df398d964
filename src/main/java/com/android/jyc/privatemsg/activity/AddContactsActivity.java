package com.android.jyc.privatemsg.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.jyc.privatemsg.adapter.AddContactsAdapter;
import com.android.jyc.privatemsg.bean.ContactsBean;
import com.android.jyc.privatemsg.util.DBUtil;
import com.android.jyc.privatemsg.util.StringUtil;
import com.ixsanor.android.privatemsg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加私密联系人：从手机和SIM卡联系人中选择，或手动输入
 */
public class AddContactsActivity extends BaseActivity implements View.OnClickListener {

	private ListView lv;
	private View ll_loading;
	private TextView tv_loading, tv_count;
	private List<ContactsBean> list;
	private AddContactsAdapter adapter;
	private EditText et_name, et_phone;
	private Dialog dlg_add;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_constact);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// 选中联系人后显示在ActionBar上的数量和添加按钮
		getActionBar().setCustomView(R.layout.action_mode_add);
		View bar = getActionBar().getCustomView();
		tv_count = (TextView) bar.findViewById(R.id.tv_action_mode_add_add);
		bar.findViewById(R.id.ib_action_mode_add_add).setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv_addconstact);
		ll_loading = findViewById(R.id.ll_addconstact_loading);
		tv_loading = (TextView) findViewById(R.id.tv_loadingview);
		View dlg_addView = LayoutInflater.from(this).inflate(R.layout.dialog_contacts_edit, null);
		et_name = (EditText) dlg_addView.findViewById(R.id.et_editcontacts_name);
		et_phone = (EditText) dlg_addView.findViewById(R.id.et_editcontacts_phone);
		dlg_addView.findViewById(R.id.btn_editconteats_ok).setOnClickListener(this);
		dlg_addView.findViewById(R.id.btn_editconteats_cancle).setOnClickListener(this);
		dlg_add = new Dialog(this);
		dlg_add.setContentView(dlg_addView);
		dlg_add.setTitle(getString(R.string.action_add_constact_from_input));
		getContacts();
	}

	private void getContacts() {
		new Thread() {
			public void run() {
				DBUtil db = new DBUtil(AddContactsActivity.this);
				List<ContactsBean> contacts = new ArrayList<ContactsBean>();
				contacts.addAll(db.getConstactFromPhone());
				contacts.addAll(db.getConstactFromSIM());
				list = contacts;
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * 0 联系人加载完成，1 选中数量变化（来自AddContactsAdapter），2 添加结束
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (list.size() == 0) {
					findViewById(R.id.pb_loadingview).setVisibility(View.GONE);
					tv_loading.setText(getString(R.string.toast_no_contact));
					Toast.makeText(AddContactsActivity.this, getString(R.string.toast_no_contact), Toast.LENGTH_SHORT).show();
				} else {
					ll_loading.setVisibility(View.GONE);
					adapter = new AddContactsAdapter(list, AddContactsActivity.this, handler);
					lv.setAdapter(adapter);
				}
				break;
			case 1:
				int count = msg.getData().getInt("count");
				tv_count.setText(count + "");
				getActionBar().setDisplayShowCustomEnabled(count > 0);
				break;
			case 2:
				pd.dismiss();
				if (msg.getData().getBoolean("result")) {
					Toast.makeText(AddContactsActivity.this, getString(R.string.toast_add_success), Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(AddContactsActivity.this, getString(R.string.toast_add_fail), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_constact, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_addcontacts_addbyhand:
			dlg_add.show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_action_mode_add_add:
			List<ContactsBean> checked = new ArrayList<ContactsBean>();
			for (int i = 0; i < list.size(); i++) {
				if (adapter.getItemState()[i] == 1) {
					checked.add(list.get(i));
				}
			}
			addContacts(checked);
			break;
		case R.id.btn_editconteats_ok:
			String name = et_name.getText().toString().trim();
			String phone = StringUtil.extractNumeral(et_phone.getText().toString());
			if (name.equals("") || phone.equals("")) {
				Toast.makeText(this, getString(R.string.not_complete), Toast.LENGTH_SHORT).show();
				break;
			}
			dlg_add.dismiss();
			List<ContactsBean> typed = new ArrayList<ContactsBean>();
			typed.add(new ContactsBean(name, phone, null, null, null, null, 0l));
			addContacts(typed);
			break;
		case R.id.btn_editconteats_cancle:
			dlg_add.dismiss();
			break;
		}
	}

	private void addContacts(final List<ContactsBean> beans) {
		pd = ProgressDialog.show(this, null, getString(R.string.adding), true, false);
		new Thread() {
			public void run() {
				// SIM卡和手动输入的联系人没有id，私密联系人表按数字读取id，存为0
				for (ContactsBean bean : beans) {
					if (bean.getContactsId() == null)
						bean.setContactsId(0l);
					if (bean.getPhotoid() == null)
						bean.setPhotoid(0l);
				}
				boolean result = new DBUtil(AddContactsActivity.this).addPrivateContacts(beans);
				Message msg = new Message();
				msg.what = 2;
				msg.getData().putBoolean("result", result);
				handler.sendMessage(msg);
			}
		}.start();
	}
}
