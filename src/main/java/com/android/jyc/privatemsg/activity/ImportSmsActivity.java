/*
 * Lets the user pick conversations to move into the app's message store. A background thread loads
 * the conversations found in the phone into one list, phone entries first, followed in private
 * mode by the list from getSmsInPMSGImport. It then hands off to the main-thread handler, which
 * builds the list adapter. Tapping rows or select-all changes the adapter's item states, and the
 * import action shows only while at least one row is checked. Importing copies each message of
 * every checked conversation through DBUtil, deletes it from the phone or calls delDialog
 * depending on its source, then closes the screen.
 */
package com.android.jyc.privatemsg.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.jyc.privatemsg.adapter.ImportMsgAdapter;
import com.android.jyc.privatemsg.bean.MsgBean;
import com.android.jyc.privatemsg.util.DBUtil;
import com.ixsanor.android.privatemsg.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImportSmsActivity extends BaseActivity {

    private ListView lv;
    /**
     * list holds list_phone's conversations followed by list_pmsg's; importSms relies on that
     * order to tell the sources apart by index.
     */
    private List<List<MsgBean>> list_phone, list;
    private ImportMsgAdapter adapter;
    private ProgressBar pb_loading;
    private LinearLayout ll_loading;
    private TextView tv_loading;
    private int[] itemState;
    ProgressDialog pd;
    private boolean privateMode = false;
    SmoothProgressBar spb;
    private MenuItem seleAllItem, selectItem;
    private List<List<MsgBean>> list_pmsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_sms);
        // A missing extra means normal mode.
        privateMode = getIntent().getBooleanExtra("private_mode", false);
        setupActionBar();
        createView();
        getdata();
    }

    private void createView() {
        ll_loading = (LinearLayout) findViewById(R.id.ll_import_loading);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loadingview);
        spb = (SmoothProgressBar) findViewById(R.id.spb_importmsg);
        pb_loading.setVisibility(View.GONE);
        tv_loading = (TextView) findViewById(R.id.tv_loadingview);
        lv = (ListView) findViewById(R.id.lv_importmsg);
        lv.setOnItemClickListener(itemClickListener);
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(getResources().getString(R.string.loading));
        // Indeterminate bar shown while loading; handler message 0 removes it from the layout once
        // data arrives.
        spb.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(this).colors(new int[]{Color.rgb(179, 55, 39), Color.rgb(244, 180, 0),
                Color.rgb(65, 128, 47), Color.rgb(66, 127, 237)}).interpolator(new DecelerateInterpolator()).sectionsCount(1).speed(
                3).reversed(true).mirrorMode(true).build());
    }

    private void getdata() {
        // Loading runs off the main thread, and results reach the UI only through handler message
        // 0.
        new Thread() {
            public void run() {
                long time = System.currentTimeMillis();
                DBUtil dbUtil = new DBUtil(ImportSmsActivity.this);
                list_phone = dbUtil.getSmsInPhone(dbUtil.getPrivateContacts(), privateMode);
                if (privateMode) {
                    list_pmsg = dbUtil.getSmsInPMSGImport();
                }
                if (list == null) {
                    list = new ArrayList<List<MsgBean>>();
                }
                if (list_phone != null && list_phone.size() > 0) {
                    list.addAll(list_phone);
                }
                if (list_pmsg != null && list_pmsg.size() > 0) {
                    list.addAll(list_pmsg);
                }
                long duration = System.currentTimeMillis() - time;
                // Keeps the loading screen up for a while: a 120 ms load posts the message 500 ms
                // later, so the list appears at about 620 ms, while loads of 500 ms or more post
                // at once.
                if (duration < 500) {
                    handler.sendEmptyMessageDelayed(0, 500);
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    private void setupActionBar() {
        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.import_sms, menu);
        selectItem = menu.findItem(R.id.action_importsms_sele);
        seleAllItem = menu.findItem(R.id.action_importsms_seleall);
        // The import action stays hidden until some row is checked.
        selectItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return flag;
        case R.id.action_importsms_seleall:
            if (adapter != null) {
                // Select-all toggles: if the adapter's checkAll flag is set it clears every row,
                // otherwise it checks them all; then the import action follows the checked count.
                if (adapter.checkAll) {
                    adapter.uncheckAll();
                } else {
                    adapter.checkAll();
                }
                if (adapter.getCheckedItemCount() > 0) {
                    selectItem.setVisible(true);
                } else {
                    selectItem.setVisible(false);
                }
                adapter.notifyDataSetChanged();
            }
            break;
        case R.id.action_importsms_sele:
            importSms();
            break;
        default:
            break;
        }
        // Select-all and import fall through to the superclass handler after their own work; only
        // Up returns early.
        flag = super.onOptionsItemSelected(item);
        return flag;
    }

    private void importSms() {
        // Not cancelable, so the screen stays blocked until the import thread sends message 1.
        pd.setCancelable(false);
        pd.show();
        new Thread() {
            public void run() {
                DBUtil dbUtil = new DBUtil(ImportSmsActivity.this);
                for (int i = 0; i < list.size(); i++) {
                    // adapter is set here, because the import action only becomes visible through
                    // paths that require an existing adapter.
                    if (adapter.getItemState()[i] == 1) {
                        List<MsgBean> subList = list.get(i);
                        // Reverses the conversation in place before inserting, so messages go in
                        // opposite to the loaded order.
                        Collections.reverse(subList);
                        for (MsgBean b : subList) {
                            // Insert flag 1 in private mode, 0 otherwise.
                            if (privateMode)
                                dbUtil.insertNewMsg(b, 1);
                            else
                                dbUtil.insertNewMsg(b, 0);
                            // entries before list_phone.size() come from the phone, the rest from the app's own store
                            if (i < list_phone.size())
                                dbUtil.deletSmsInPhone(b);
                            else {
                                // Runs once per message, each time with the conversation's first
                                // element after the reverse, that is, the last one as loaded.
                                dbUtil.delDialog(list.get(i).get(0), 0);
                            }
                        }
                    }
                }
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * Created while the activity is constructed on the main thread, so both messages are handled
     * there: 0 after loading, 1 after importing.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                pb_loading.setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.rl_importSms)).removeView(spb);
                // Three outcomes: a null list shows the init-failure text, a non-empty one
                // replaces the loading area with the adapter, and an empty one shows the
                // no-messages text.
                if (list == null)
                    tv_loading.setText(getResources().getString(R.string.initfail));
                else if (list.size() > 0) {
                    seleAllItem.setVisible(true);
                    ll_loading.setVisibility(View.GONE);
                    adapter = new ImportMsgAdapter(list, ImportSmsActivity.this);
                    lv.setAdapter(adapter);
                } else
                    tv_loading.setText(getResources().getString(R.string.no_private_msg_in_phone));
                break;
            case 1:
                pd.dismiss();
                Toast.makeText(ImportSmsActivity.this, getResources().getString(R.string.import_success), Toast.LENGTH_SHORT).show();
                finish();
                break;
            }
            super.handleMessage(msg);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // Flips the row between 1, checked, and 0; importSms later reads the same
            // getItemState() entries to choose conversations.
            if (adapter.getItemState()[position] == 1) {
                adapter.getItemState()[position] = 0;
            } else {
                adapter.getItemState()[position] = 1;
            }
            if (adapter.getCheckedItemCount() > 0) {
                selectItem.setVisible(true);
            } else {
                selectItem.setVisible(false);
            }
            adapter.notifyDataSetChanged();
        }

    };

}
