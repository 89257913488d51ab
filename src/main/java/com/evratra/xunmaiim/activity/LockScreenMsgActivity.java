/*
 * Shows incoming chat messages above the lock screen. The first message comes from the launching
 * intent's "message" extra, and later ones arrive through a private broadcast and are appended to
 * the list adapter. Each broadcast message takes a dim-screen wake lock and disables the keyguard.
 * A 300 ms repeating timer started in onCreate keeps calling closeWakeLock, so the lock is
 * released shortly after. onDestroy cancels the timer, unregisters the receiver, releases the lock
 * and clears the current-page marker set in onResume.
 */
package com.evratra.xunmaiim.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvalor.android.protocol.QyxMsg;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.adapter.LockScreenMessageAdapter;
import com.evratra.xunmaiim.configuration.ShareData;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LockScreenMsgActivity extends Activity {
	private LockScreenMessageAdapter adapter = null;
	
	private ImageView colse_iv ;
	private ListView new_msg_listview ;
	
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	private KeyguardManager mKeyguardManager;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	private MsgReceiver msgReceiver;
	
	private Timer timer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags are added before the content is set, so the first display already wakes
		// the screen and appears above the keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_screen_msg_layout);
		QYXApplication.getInstance().addActivity(this);
		
		initView();
		initListener();
		initData();
		
		// getExtras is used without a null check, so the launching intent must carry a Parcelable
		// under "message". The adapter exists here because initData ran just above.
		QyxMsg message = (QyxMsg) getIntent().getExtras().getParcelable("message");
		adapter.addData(message);
		
		// Both managers must be set before acquireWakeLock runs. That holds because the receiver
		// that calls it is only registered in onResume, which comes after onCreate.
		mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
		mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		wakeTimer();
	}
	
	private void initView() {
		colse_iv = (ImageView) findViewById(R.id.colse_iv);
		new_msg_listview = (ListView) findViewById(R.id.new_msg_listview);
	}
	
	private void initListener() {
		colse_iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LockScreenMsgActivity.this.finish();
			}
		});
	}
	
	private void initData() {
		adapter = new LockScreenMessageAdapter(this, new ArrayList<QyxMsg>());
		new_msg_listview.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The null check means repeated onResume calls register only one receiver, which then
		// stays registered until onDestroy. The action string must match the one tested in
		// MsgReceiver.
		if (msgReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(QYXApplication.getInstance().getAppPackageName()+".new.msg.show.activity_ACTION");
			msgReceiver = new MsgReceiver();
			QYXApplication.registerPrivateReceiver(this, msgReceiver, intentFilter);
		}
		
		ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_LOCKE_SCREEN);
	}
	
	@SuppressWarnings("deprecation")
	private void acquireWakeLock() {
		// Releasing the previous lock first keeps at most one wake lock held when several messages
		// arrive in a row.
		closeWakeLock();
		mWakeLock = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "Tag");
		mWakeLock.acquire();

		mKeyguardLock = mKeyguardManager.newKeyguardLock("");
		mKeyguardLock.disableKeyguard();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	private void wakeTimer() {
        // The task first runs 300 ms after scheduling and then every 300 ms on the Timer's own
        // thread, so mWakeLock is touched by both that thread and the main thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	closeWakeLock();
            }
        }, 300, 300);
    }

	@Override
	protected void onDestroy() {
		// Stopping the timer first means no tick calls closeWakeLock while the rest of teardown
		// runs.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}

		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
			msgReceiver = null;
		}

		closeWakeLock();

		QYXApplication.getInstance().removeActivity(this);
		ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_NULL);

		super.onDestroy();
	}
	
	private void closeWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }

        // mKeyguardLock is never nulled, so each later call, including every timer tick, calls
        // reenableKeyguard again on the same lock.
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
    }
	
	private class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(QYXApplication.getInstance().getAppPackageName()+".new.msg.show.activity_ACTION")) {
				QyxMsg message = (QyxMsg) intent.getExtras().getParcelable("message");
				// A null message, or an adapter that does not exist yet, is ignored, and no wake
				// lock is taken.
				if (adapter != null && message != null) {
					adapter.addData(message);
					acquireWakeLock();
				}
			}
		}
	}
}
