/*
 * Lists the device's contacts, narrows the list as the user types, and opens the system SMS
 * composer for a tapped contact or for typed digits. Each text change calls getContact with the
 * text minus its spaces. Empty text reloads all phone and SIM contacts, and any other text runs a
 * fuzzy database query. Both run on worker threads and post their result to the handler, which
 * swaps or refills list on the main thread and notifies ContactSearchAdapter. list is the shown
 * list, shared by the adapter, the item click and the handler. onCreateView must run first,
 * because it creates db, list and the adapter.
 */
package com.android.jyc.privatemsg.fragment;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.jyc.privatemsg.bean.ContactsBean;
import com.android.jyc.privatemsg.util.DBUtil;
import com.ixsanor.android.privatemsg.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ContactSearchFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	public EditText et_search;
	private ListView lv;
	private View loading;
	private DBUtil db;
	private ContactSearchAdapter adapter;
	private List<ContactsBean> list;
	private List<ContactsBean> list_all;
	private View iv_del;
	private View ll_smsto;
	private TextView tv_smsto;

	/**
	 * Ignores both parameters and returns a fragment with no arguments.
	 */
	public static ContactSearchFragment newInstance(String param1, String param2) {
		return new ContactSearchFragment();
	}

	public ContactSearchFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_contact_search,
				container, false);
		et_search = (EditText) rootView.findViewById(R.id.et_searchcontact);
		lv = (ListView) rootView.findViewById(R.id.lv_constact);
		loading = rootView.findViewById(R.id.ll_constact_loading);
		iv_del = rootView.findViewById(R.id.iv_searchcontact_del);
		ll_smsto = rootView.findViewById(R.id.ll_searchcontact_smsto);
		tv_smsto = (TextView) rootView.findViewById(R.id.tv_searchContact);

		et_search.addTextChangedListener(watcher);

		db = new DBUtil(getActivity());
		list = new ArrayList<ContactsBean>();
		adapter = new ContactSearchAdapter();
		lv.setAdapter(adapter);
		ll_smsto.setOnClickListener(this);
		iv_del.setOnClickListener(this);
		lv.setOnItemClickListener(this);
		// Starts the full load; the loading view stays visible until the handler's case 1 hides
		// it.
		getContact();
		return rootView;
	}

	/**
	 * Returns true only for a non-empty string made entirely of the digits 0 to 9. The empty check
	 * is needed because [0-9]* matches the empty string. Example: "12345" is true, while "123 45"
	 * and "+1" are false. str must not be null.
	 */
	public static boolean isNumeric(String str) {
		if (str.equals("")) {
			return false;
		}
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int location,
			long id) {
		// location indexes list, which is the same list the adapter draws its rows from.
		openSmsDialog(list.get(location).getContactsPhone());
	}

	/**
	 * 模糊搜索
	 */
	private void getContact(final String num) {
		if (list == null) {
			list = new ArrayList<>();
		}
		// The caller has already stripped the spaces, so text made only of spaces also reaches
		// this branch and reloads every contact.
		if (num.equals("")) {
			getContact();
		} else {
			// The query runs off the main thread. Its result is posted, to be shown on the main
			// thread, only if the box still holds the same text with spaces removed, so an older
			// keystroke's result is dropped.
			new Thread() {
				public void run() {
					List<ContactsBean> result = db.queryContactFuzzy(num);
					if (num
							.equals(et_search.getText().toString().replaceAll(" ", ""))) {
						handler.obtainMessage(0, result).sendToTarget();
					}
				}
			}.start();
		}
	}

	/**
	 * 拿到手机里面的所有的联系人
	 */
	private void getContact() {
		// Phone contacts are loaded before SIM contacts into this load's own list, which becomes
		// list_all on the main thread. The shown list is replaced only while the box is empty, so
		// a late load does not overwrite results for text typed meanwhile.
		new Thread() {
			public void run() {
				List<ContactsBean> all = new ArrayList<ContactsBean>();
				List<ContactsBean> list_phone = db.getConstactFromPhone();
				List<ContactsBean> list_sim = db.getConstactFromSIM();
				// A null or empty source is skipped, so contacts from the other source still come
				// through.
				if (list_phone != null && list_phone.size() > 0) {
					all.addAll(list_phone);
				}
				if (list_sim != null && list_sim.size() > 0) {
					all.addAll(list_sim);
				}
				if (et_search.getText().toString().replaceAll(" ", "")
						.equals("")) {
					handler.obtainMessage(1, all).sendToTarget();
				}
			};
		}.start();
	}

	/**
	 * The raw text controls the delete icon and the send-to row, and the space-stripped text
	 * drives the search. Example: "123 45" shows the delete icon and searches for "12345", but
	 * hides the send-to row because isNumeric rejects the space.
	 */
	TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String num = et_search.getText().toString();
			getContact(num.replaceAll(" ", ""));
			if (num.length() > 0) {
				iv_del.setVisibility(View.VISIBLE);
			} else {
				iv_del.setVisibility(View.GONE);
			}
			if (isNumeric(num)) {
				ll_smsto.setVisibility(View.VISIBLE);
				tv_smsto.setText(num);
			} else {
				ll_smsto.setVisibility(View.GONE);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Reads the fragment's list field on every call, so after the handler swaps or refills it,
	 * notifyDataSetChanged is enough to show the new rows.
	 */
	class ContactSearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			ContactsBean bean = list.get(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_contacts, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A contact without an id gets the bundled avatar. Otherwise UrlImageViewHelper loads
			// the photo from the contact's content URI, with ic_avatar as its default drawable.
			if (bean.getContactsId() == null) {
				holder.iv_avatar.setImageResource(R.drawable.ic_avatar);
			} else {
				Uri uri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI,
						bean.getContactsId());
				UrlImageViewHelper.setUrlDrawable(holder.iv_avatar,
						uri.toString(), R.drawable.ic_avatar);
			}
			holder.tv_name.setText(bean.getContactsName());
			holder.tv_num.setText(bean.getContactsPhone());
			return convertView;
		}

		class ViewHolder {
			ImageView iv_avatar;
			TextView tv_name;
			TextView tv_num;

			public ViewHolder(View convertView) {
				iv_avatar = (ImageView) convertView
						.findViewById(R.id.iv_contacts_avatar);
				tv_name = (TextView) convertView
						.findViewById(R.id.tv_contacts_name);
				tv_num = (TextView) convertView
						.findViewById(R.id.tv_contacts_phone);
			}
		}
	}

	/**
	 * This handler delivers to the thread that created the fragment, which is the only place the
	 * shown list changes and the adapter is notified. 0 shows the search result in msg.obj, and 1
	 * copies the full list in msg.obj into the shown list.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The worker's result object itself becomes the shown list, so the clear in case 1
				// later empties this object.
				list = (List<ContactsBean>) msg.obj;
				adapter.notifyDataSetChanged();
				break;
			case 1:
				list_all = (List<ContactsBean>) msg.obj;
				loading.setVisibility(View.GONE);
				if (list == null) {
					list = new ArrayList<ContactsBean>();
				}
				// Copying instead of assigning keeps list_all a separate object, so clearing or
				// replacing list later leaves the full load intact.
				list.clear();
				list.addAll(list_all);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_searchcontact_del:
			// Clearing the text fires the watcher, which hides this icon and the send-to row and
			// reloads every contact.
			et_search.setText("");
			break;
		case R.id.ll_searchcontact_smsto:
			// The row is visible only while the whole text is digits, so trim leaves the number
			// unchanged here.
			openSmsDialog(et_search.getText().toString().trim());
			break;
		}
	}

	/**
	 * Sends an ACTION_SENDTO intent with an smsto: URI to whichever app handles it. startActivity
	 * throws ActivityNotFoundException if no app does.
	 */
	private void openSmsDialog(String num) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("smsto:" + num));
		intent.setAction(Intent.ACTION_SENDTO);
		startActivity(intent);
	}
}
