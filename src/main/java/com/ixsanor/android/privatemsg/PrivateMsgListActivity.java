package com.ixsanor.android.privatemsg;

import android.os.Bundle;
import android.view.Menu;

import com.android.jyc.privatemsg.activity.MainActivity;

public class PrivateMsgListActivity extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate returns, so code inside MainActivity.onCreate still sees the
        // earlier privateMode value.
        privateMode=true;
        getActionBar().setBackgroundDrawable(getWallpaper());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.private_msg_list, menu);
        return true;
    }


}
