/*
 * Shows a loading screen that closes when an app-wide close broadcast arrives or when back is
 * pressed. The receiver is registered on the first onResume and unregistered in onDestroy, and the
 * activity is added to and removed from the application's activity list over the same lifetime.
 */
package com.evratra.xunmaiim.activity.talk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;

public class DialogLoadingActivity extends Activity {

    private CloseDialogLoadingBr mCloseDialogLoadingBr = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_dialog_loading_layout);
        initView();
    }

    private void initView(){
        TextView content_tv = (TextView) findViewById(R.id.content_tv);

    }

    @Override
    protected void onResume() {
        // The field stays non-null after the first registration, so later resumes do not register
        // a second receiver.
        if(mCloseDialogLoadingBr == null){
            mCloseDialogLoadingBr = new CloseDialogLoadingBr();
            IntentFilter intentFilter = new IntentFilter(BroadcastAction.ACTION_CLOSE_DIALOG_LOADING_ACTIVITY);
            QYXApplication.registerPrivateReceiver(this, mCloseDialogLoadingBr, intentFilter);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back only finishes the screen; super is not called.
        finish();
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        // The guard covers a destroy that happens before any onResume has registered the receiver.
        if (mCloseDialogLoadingBr != null) {
            unregisterReceiver(mCloseDialogLoadingBr);
        }
        super.onDestroy();
    }

    private class CloseDialogLoadingBr extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(BroadcastAction.ACTION_CLOSE_DIALOG_LOADING_ACTIVITY)){
                finish();
            }
        }
    }
}
