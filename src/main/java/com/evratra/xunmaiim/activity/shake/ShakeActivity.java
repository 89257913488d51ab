/*
 * Shows a location-based matching screen: it fetches the device location once, waits for a shake,
 * plays an animation, a vibration and a sound, and two seconds later asks the server for one
 * nearby user whose card is shown. onCreate builds the views and starts the location lookup, and
 * onResume creates the shake listener. A shake stops the listener until the request ends, and both
 * request callbacks send message 1 to myHandler, which hides the loading view and restarts
 * listening. The coordinates, cust_id and a single MediaPlayer are shared across these steps.
 */
package com.evratra.xunmaiim.activity.shake;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.baidu.location.BDLocation;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.contacts.UserDetailActivity;
import com.evratra.xunmaiim.baidu.IGetLocationListener;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.io.IOException;

public class ShakeActivity extends Activity {

	private MaskImageView avatarIv;
	private ImageView sexIv;
	private TextView distanceTv,no_people_tv;
	private TextView nameTv;
	private ShakeListener mShakeListener = null;
	private Vibrator mVibrator;
	private LinearLayout loading_layout;
	/**
	 * Filled as decimal strings by the location callback and null until then; the delayed shake
	 * check treats null or empty as no location.
	 */
	private String lLongitude, lLatitude;
	private RelativeLayout userLayout;

	/**
	 * Empty until a successful match, so tapping the user card does nothing before then.
	 */
	private String cust_id = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with the application here and removed again in onDestroy.
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_shake_layout);
		initView();
		initListener();
		getLoaction();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.shake);
		nameTv = (TextView) findViewById(R.id.name_tv);
		no_people_tv=(TextView)findViewById(R.id.no_people_tv);
		distanceTv = (TextView) findViewById(R.id.distance_tv);
		sexIv = (ImageView) findViewById(R.id.sex_iv);
		avatarIv = (MaskImageView) findViewById(R.id.avatar_iv);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		userLayout = (RelativeLayout) findViewById(R.id.user_layout);
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		findViewById(R.id.user_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!TextUtils.isEmpty(cust_id)) {
							Intent intent = new Intent(ShakeActivity.this,
									UserDetailActivity.class);
							intent.putExtra("cust_id", cust_id);
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * Runs on every onResume and builds a fresh listener, because onPause discards the old one;
	 * the vibrator is looked up only once.
	 */
	private void initShake() {
		if (mVibrator == null) {
			mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}
		mShakeListener = new ShakeListener(ShakeActivity.this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				startShakeAnim();
				startVibrator();
				// Stops detection so further shakes cannot start overlapping rounds during the
				// delay and the request; myHandler starts it again afterwards.
				mShakeListener.stop();
				playSound("shake_sound_male.mp3", false);
				 userLayout.setVisibility(View.GONE);
				 no_people_tv.setVisibility(View.GONE);
				// The location arrives asynchronously, so it is checked only after the 2000 ms
				// wait; if it is still missing the screen closes instead of sending the request.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						playSound("shake_match.mp3", false);
						mVibrator.cancel();
						if (!TextUtils.isEmpty(lLatitude)
								&& !TextUtils.isEmpty(lLongitude)) {
							getShakePeople();
						} else {
							finish();
						}

					}

				}, 2000);
			}
		});

	}

	private void startVibrator() {
		// The pattern alternates off and on times: wait 500 ms, vibrate 200 ms, wait 500 ms,
		// vibrate 200 ms, or 1400 ms in total; a repeat index of -1 plays it once. The run fits
		// inside the 2000 ms before cancel is called.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 第一个｛｝里是节奏数组，
	}

	private void startShakeAnim() {
		Animation ani_shake_top = AnimationUtils.loadAnimation(this,
				R.anim.up_shaketop);
		ImageView iv_ani_shake_top = (ImageView) findViewById(R.id.viewpager_shake_top);
		iv_ani_shake_top.startAnimation(ani_shake_top);

		Animation ani_shake_bottom = AnimationUtils.loadAnimation(this,
				R.anim.down_shakebottom);
		ImageView iv_ani_shake_bottom = (ImageView) findViewById(R.id.viewpager_shake_bottom);
		iv_ani_shake_bottom.startAnimation(ani_shake_bottom);
	}

	/**
	 * Set while a request is pending so a second call sends nothing; both callbacks clear it.
	 */
	private boolean getData = false;

	private void getShakePeople() {
		if (!getData) {
			getData = true;
			loading_layout.setVisibility(View.VISIBLE);
			GetShakePeopleInvokItem item = new GetShakePeopleInvokItem(
					lLongitude, lLatitude);
			HttpRequestAsyncTaskQueue.getInstance().AddTask(
					new HttpTextAsyncTask(item).SetRequestType(0),
					new OnHttpRequestTextListener() {

						@Override

						public void OnProgress(final long total_bytes,
								final long downloaded_bytes) {
						}

						@Override
						public void OnFail(boolean is_cache, String reason) {
							getData = false;
							myHandler.sendEmptyMessage(1);
						}

						@Override
						public void OnSuccess(final HttpInvokeItem item,
								boolean is_cache, String filepath) {
							getData = false;
							// Sent before the result is applied, so loading is hidden and shaking
							// is re-enabled even when the result is null and the branch below is
							// skipped.
							myHandler.sendEmptyMessage(1);
							GetShakePeopleInvokItem.GetShakePeopleInvokItemResult result = ((GetShakePeopleInvokItem) item)
									.getOutput();
							if (result != null) {
								// Status 0 means a match. Any other value, including -1 from a
								// response that could not be parsed, shows the no-people text.
								if (result.status == 0) {
									cust_id = result.custid;
									nameTv.setText(result.nickname);
									distanceTv.setText(result.distance);
									avatarIv.SetUrl(APIConfiguration
											.getAvatarUrlNormal(result.custid,
													1));
									// Only 1 gives the man icon; 0 or any other value gives the
									// woman icon.
									if (result.sex == 1) {
										sexIv.setImageResource(R.drawable.icon_man);
									} else {
										sexIv.setImageResource(R.drawable.icon_woman);
									}
									userLayout.setVisibility(View.VISIBLE);
								} else {
									no_people_tv.setVisibility(View.VISIBLE);
									userLayout.setVisibility(View.GONE);
								}
								loading_layout.setVisibility(View.GONE);
							}
						}
					});
		}
	}

	/**
	 * Message 1 is the only code acted on; it comes from both the success and the failure
	 * callback.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (loading_layout != null) {
					loading_layout.setVisibility(View.GONE);
					if (mShakeListener != null) {
						mShakeListener.start();
					}
				}
			}
		}
	};

	private String soundName = "";
	private MediaPlayer BackgroundMediaPlayer;

	/**
	 * Reuses one player. A name equal to the last one, ignoring case, only calls start again on
	 * the loaded source. Any other name stops, resets, loads the asset and prepares synchronously
	 * before playing. A shake plays the male sound and then the match sound, so every call here
	 * loads a new file.
	 */
	private void playSound(String fileName, boolean isLoop) {

		if (BackgroundMediaPlayer == null)
			BackgroundMediaPlayer = new MediaPlayer();
		if (BackgroundMediaPlayer != null) {
			if (fileName.equalsIgnoreCase(soundName)) {
				if (!BackgroundMediaPlayer.isPlaying())
					BackgroundMediaPlayer.start();
				return;
			} else {

				BackgroundMediaPlayer.stop();
				BackgroundMediaPlayer.reset();
				BackgroundMediaPlayer.setLooping(isLoop);

				AssetManager am = getAssets();
				try {
					AssetFileDescriptor afd = am.openFd(fileName);
					BackgroundMediaPlayer.setDataSource(
							afd.getFileDescriptor(), afd.getStartOffset(),
							afd.getLength());
					afd.close();
					BackgroundMediaPlayer.prepare();
					BackgroundMediaPlayer.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		soundName = fileName;
	}

	@Override
	protected void onResume() {
		initShake();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dropping the listener means no shakes are detected while paused; onResume creates a new
		// one.
		if (mShakeListener != null) {
			mShakeListener.stop();
			mShakeListener = null;
		}
		if (BackgroundMediaPlayer != null && BackgroundMediaPlayer.isPlaying()) {
			BackgroundMediaPlayer.pause();
		}
	}

	/**
	 * On failure the screen closes. On success, a latitude such as 39.9 is stored as the string
	 * "39.9" through concatenation.
	 */
	private void getLoaction() {
		QYXApplication.getInstance().GetBaiduLoacationUtil()
				.getGoogleLoaction(new IGetLocationListener() {

			@Override
			public void onSuccess(BDLocation mLocation) {
				lLatitude = mLocation.getLatitude() + "";
				lLongitude = mLocation.getLongitude() + "";
			}

			@Override
			public void onFail() {
				finish();
			}

		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QYXApplication.getInstance().removeActivity(this);
		if (mShakeListener != null) {
			mShakeListener.stop();
			mShakeListener = null;
		}
		// Clearing soundName together with the player keeps the remembered name matched to what is
		// loaded.
		if (BackgroundMediaPlayer != null) {
			BackgroundMediaPlayer.release();
			BackgroundMediaPlayer = null;
			soundName = "";
		}
	}
}
