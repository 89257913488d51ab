/*
 * Shows a video lesson screen: it requests the lesson's details for the class id passed in the
 * launching intent, fills three tabbed pages in a pager, and plays the lesson video through the
 * live player library. Data flows from the detail callback into videoData and vodUrl, which
 * playVideo, the quality popup and the broadcast receiver with its handler all read before calling
 * startPlay. The flags mVideoPlay and mVideoPause are shared by the play button, onStop and the
 * player event callback, and must stay in step with the play or pause icon shown. The player is
 * created lazily on the first play and stopped in onDestroy.
 */
package com.evratra.xunmaiim.activity.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvotor.ui.MaskImageView;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.personl.SimpleViewPagerAdapter;
import com.evratra.xunmaiim.callback.IPopupWindowListener;
import com.evratra.xunmaiim.utilities.NetWorkUtils;
import com.evratra.xunmaiim.views.VideoPopupWindow;
import com.evratra.xunmaiim.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the player listener so that onPlayEvent receives playback events, and the pager
 * listener so that swiping between pages keeps the radio tabs in step.
 */
public class VideoClassActivity extends FragmentActivity implements ITXLivePlayListener, ViewPager.OnPageChangeListener{
	private ImageView img_back; //返回按钮

	private View view_gray_line; //灰色分割线

	private LinearLayout linear_class_down;

	private TextView text_is_free; //免费标识

	private LinearLayout text_no_free; //收费标识

	private RadioGroup video_class_type;  //课堂详情，课件资料，课程评论

	private RadioButton video_class_detail;  //课堂详情
	private RadioButton video_class_lists;  //课件资料
	private RadioButton video_class_comment;  //课程评论

	private ViewPager video_classroom; //课堂信息

	private MaskImageView image_video_prepare; //播放背景图

	private View loading_video; //缓冲状态

	private TXCloudVideoView mPlayerView; //播放视频

	private ImageView img_start_pause; //暂停播放按钮

	private RelativeLayout relative_video_all; //视频布局

	private ImageView img_enlarge; //全屏按钮

	private RelativeLayout relative_video_back; //视频背景层

	private TextView video_level; //清晰度按钮

	private VideoPopupWindow videoPopupWindow; //清晰度弹窗
	/**
	 * Stays null until the detail request answers; the quality popup and its item clicks read its
	 * url fields.
	 */
	private VideoClassData.VideoDetail videoData; //视频信息Data

	/*****************************************************************************************/
        private TXLivePlayer mLivePlayer = null;
        /**
         * mVideoPlay is true once a start was issued and false after an end or disconnect event;
         * together with mVideoPause it decides whether the play button pauses, resumes or
         * restarts.
         */
        private boolean mVideoPlay;
        private boolean mVideoPause;
        private TextView mTextDuration;
        private SeekBar mSeekBar;
        private TextView mTextStart;
        /**
         * Starts as MP4 in onCreate; checkPlayUrl may change it from the url's extension before
         * startPlayRtmp uses it.
         */
        private int mPlayType;
        /**
         * True only while the user drags the seek bar, so progress events do not move the thumb
         * under the finger.
         */
        private boolean mStartSeek = false;
        /**
         * Time in milliseconds of the last seek release or seek bar refresh, used to throttle
         * refreshes to one per 500 ms.
         */
        private long mTrackingTouchTS = 0;
        private int mCurrentRenderMode;
        private int mCurrentRenderRotation;
        /**
         * Last position reported by the player, in seconds, since the seek bar text divides it by
         * 60 for minutes.
         */
        private int mProgress = 0;              //记录播放进度
    	/**
    	 * Position to seek to on the next play begin event; zero means none. Example: switching
    	 * quality at 95 seconds stores 95, and the new stream jumps there once it begins.
    	 */
    	private int setProgress = 0;
	/*****************************************************************************************/

	private List<Fragment> listFragment; //Fragment列表

	/**
	 * Read from the intent extra; initData parses it with Integer.parseInt, so a missing or
	 * non-numeric value throws there.
	 */
	private String classid; //课程id

	private VideoClassHandle videoClassHandle = new VideoClassHandle();

	/**
	 * Starts empty, so every play path shows the lost-video toast until the detail callback or the
	 * broadcast fills it.
	 */
	private String vodUrl = ""; //视频播放地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the application's activity list; onDestroy removes it again.
		QYXApplication.getInstance().addActivity(this);
		mPlayType = TXLivePlayer.PLAY_TYPE_VOD_MP4;
		mVideoPause = false;
        	mCurrentRenderMode = TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION;
        	mCurrentRenderRotation = TXLiveConstants.RENDER_ROTATION_PORTRAIT;
		setContentView(R.layout.activity_video_play);
		classid = getIntent().getStringExtra("classid");
		// Looked up before initView because the play paths show and hide this buffering view.
		loading_video = findViewById(R.id.loading_video);

		// initView must run first, since the detail callback writes to the views it finds.
		initView();
		initData();
	}

	/**
	 * 初始化Fragment数据
	 */
	private void initData() {
		// All screen setup after this waits for the callback, so the tabs, labels and player stay
		// empty until the request answers.
		videoClassHandle.getClassDetail(Integer.parseInt(classid), 1, new VideoClassHandle.IClassDetailResultListener() {
			@Override
			public void onClassDetail(int code, String status, JSONObject jsonObject) {
				try {
					// classDetail, teach and videoDetail are required: a missing key throws
					// JSONException, which the outer catch turns into a toast and finish. simClass
					// is optional and stays an empty string.
					String classDetail = String.valueOf(jsonObject.get("classDetail"));
					String teach = String.valueOf(jsonObject.getJSONObject("teach"));
					String simClass = "";
					if(jsonObject.has("simClass")){
						simClass = String.valueOf(jsonObject.getJSONArray("simClass"));
					}
					String videoDetail = String.valueOf(jsonObject.getJSONObject("videoDetail"));

					VideoClassData.ClassDetail classData = new VideoClassData.ClassDetail();
					videoData = new VideoClassData.VideoDetail();
					// A parse failure here is only logged, so the pages are still built; classData
					// then keeps its default fields and vodUrl keeps its old value.
					try {
						JSONObject array = new JSONObject(classDetail);
						classData = VideoClassData.ClassDetail.getClassDetail(array);

						//设置表示是否免费
						if(classData.pay.equals("0")){
							text_is_free.setVisibility(View.GONE);
							text_no_free.setVisibility(View.GONE);
						}else {
							text_is_free.setVisibility(View.GONE);
							text_no_free.setVisibility(View.VISIBLE);
						}

						JSONObject object = new JSONObject(videoDetail);
						videoData = VideoClassData.VideoDetail.getVideoDetail(object);

						//默认播放标清视频
						vodUrl = videoData.url_sd;

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The order of this list fixes the page indexes 0, 1 and 2 that the radio
					// listener and onPageSelected use.
					listFragment = new ArrayList<>();
					VideoDetailFragment newLsnContentFragment = new VideoDetailFragment(); //课程详情Fragment
					Bundle bundle = new Bundle();
					bundle.putString("classDetail",classDetail);
					bundle.putString("teach",teach);
					bundle.putString("simClass",simClass);
					bundle.putString("videoDetail",videoDetail);
					newLsnContentFragment.setArguments(bundle);
					listFragment.add(newLsnContentFragment);

					/********************************************************/
					VideListsFragment myLsnCatalogFragment = new VideListsFragment(); //课件资料Fragment
					Bundle lsnCatalog = new Bundle();
					lsnCatalog.putInt("classId", Integer.parseInt(classid));
					myLsnCatalogFragment.setArguments(lsnCatalog);
					listFragment.add(myLsnCatalogFragment);

					/********************************************************/
					VideCommentFragment newLsnCommentFragment = new VideCommentFragment(); //课程评价Fragment
					Bundle bundle1 = new Bundle();
					bundle1.putInt("classId",Integer.parseInt(classid));
					bundle1.putString("teach",teach);
					// If the inner parse failed, this star value comes from the default
					// ClassDetail.
					bundle1.putString("classstar",classData.classstar);
					newLsnCommentFragment.setArguments(bundle1);
					listFragment.add(newLsnCommentFragment);

					/********************************************************/
					video_classroom.setAdapter(new SimpleViewPagerAdapter(
							getSupportFragmentManager(), listFragment));

					video_classroom.setCurrentItem(0);


					// The player view replaces the placeholder image before the network check
					// decides whether to play.
					mPlayerView.setVisibility(View.VISIBLE);
					image_video_prepare.setVisibility(View.GONE);
					//判断当前网络的情况
					NetWorkUtils.NetState now_connect = NetWorkUtils.isConnected(VideoClassActivity.this);
					 if(now_connect.equals(NetWorkUtils.NetState.NET_WIFI)) {
						playVideo();
					} else {
						MyDialog.Builder alertDialog = new MyDialog.Builder(VideoClassActivity.this);
						alertDialog.setTitle(R.string.dialog_title);
						String text = "您正在使用移动网络,继续播放将消耗流量";
						alertDialog.setMessage(text);
						alertDialog.setPositiveButton(R.string.video_still, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								playVideo();
							}
						});
						alertDialog.setNegativeButton(R.string.video_stop, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alertDialog.create().show();

					}

					/********************************************************/
					img_start_pause.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(mLivePlayer == null) {
								playVideo();
							} else {
								if(mVideoPlay) {
									if(mPlayType == TXLivePlayer.PLAY_TYPE_VOD_FLV ||
											mPlayType == TXLivePlayer.PLAY_TYPE_VOD_HLS ||
											mPlayType == TXLivePlayer.PLAY_TYPE_VOD_MP4) {
										if(mVideoPause) {
											img_start_pause.setImageResource(R.drawable.icon_pause);
											mLivePlayer.resume();
										}else{
											img_start_pause.setImageResource(R.drawable.icon_start);
											mLivePlayer.pause();
										}
										mVideoPause = !mVideoPause;
									}else {
										stopPlayRtmp();
										mVideoPlay = !mVideoPlay;
									}
								}else{
									if(startPlayRtmp(vodUrl)) {
										mVideoPlay = !mVideoPlay;
									}
								}
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					// Shows the lost-video toast and closes the screen, because a required key was
					// missing.
					Toast.makeText(VideoClassActivity.this,getResources().getString(R.string.video_lost),Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}

	/**
	 * 播放视频的类型(默认使用标清视频播放)
	 */
	private void playVideo() {
		//判断url是否存在
		if(!TextUtils.isEmpty(vodUrl) && !vodUrl.equals("") && vodUrl != null){
			// Reuses an existing player and sets its view and listener again before every start.
			// Unlike startPlayRtmp it skips checkPlayUrl, so it plays with the current mPlayType,
			// and it sets mVideoPlay true whatever startPlay returns.
			if(mLivePlayer == null) mLivePlayer = new TXLivePlayer(this);
			mVideoPlay = false;
			mLivePlayer.setPlayerView(mPlayerView);
			mLivePlayer.setPlayListener(this);
			mLivePlayer.startPlay(vodUrl, mPlayType);
			// The buffering view stays visible until onPlayEvent receives the play begin event.
			loading_video.setVisibility(View.VISIBLE);
			mVideoPlay = true;
			img_start_pause.setImageResource(R.drawable.icon_pause);
		}else{
			Toast.makeText(VideoClassActivity.this,getResources().getString(R.string.video_lost),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 播放不同清晰度类型的视频
	 */
	private void playDifferentType() {
		//判断url是否存在
		if(!TextUtils.isEmpty(vodUrl) && !vodUrl.equals("") && vodUrl != null){
			// Same start sequence as playVideo; it differs only in carrying the playback position
			// over to the new stream.
			if(mLivePlayer == null) mLivePlayer = new TXLivePlayer(this);
			mVideoPlay = false;
			mLivePlayer.setPlayerView(mPlayerView);
			mLivePlayer.setPlayListener(this);
			mLivePlayer.startPlay(vodUrl, mPlayType);
			loading_video.setVisibility(View.VISIBLE);
			mVideoPlay = true;
			img_start_pause.setImageResource(R.drawable.icon_pause);
			// Saves the position reached so far; onPlayEvent seeks to it once the new definition
			// begins, then resets it to zero.
			setProgress = mProgress;
		}else{
			Toast.makeText(VideoClassActivity.this,getResources().getString(R.string.video_lost),Toast.LENGTH_SHORT).show();
		}
	}

        /**
         * 开始播放
         */
        private boolean startPlayRtmp(String url) {
        	// checkPlayUrl must run before startPlay, because it validates the url and may change
        	// mPlayType.
        	if(checkPlayUrl(url)) {
	        	img_start_pause.setImageResource(R.drawable.icon_pause);
	        	mLivePlayer.setPlayerView(mPlayerView);
	        	mLivePlayer.setPlayListener(this);
	        	// Rotation and render mode are applied only on this start path.
	        	mLivePlayer.setRenderRotation(mCurrentRenderRotation);
	        	mLivePlayer.setRenderMode(mCurrentRenderMode);
	        	int result = mLivePlayer.startPlay(url, mPlayType); // 返回0表示成功
	        	// The result -2 gets its own toast; any non-zero result resets the icon and
	        	// returns false, so the caller leaves mVideoPlay unchanged.
	        	if (result == -2) {
	        		Toast.makeText(getApplicationContext(), "非腾讯云链接地址，若要放开限制，请联系腾讯云商务团队", Toast.LENGTH_SHORT).show();
	        	}
	        	if (result != 0) {
	        		img_start_pause.setImageResource(R.drawable.icon_start);
	        		return false;
	        	}
        		return true;
        	} else {
        		return false;
        	}
        }


        /**
         * 检测播放地址的合法性
         */
        private boolean checkPlayUrl(String playUrl) {

        	// Rejects an empty url or one whose scheme is not http, https or rtmp.
        	if (TextUtils.isEmpty(playUrl) || (playUrl.startsWith("http://") == false && playUrl.startsWith("https://") == false && playUrl.startsWith("rtmp://") == false)) {
        		Toast.makeText(getApplicationContext(), "播放地址不合法，目前仅支持rtmp,flv,hls,mp4播放方式!", Toast.LENGTH_SHORT).show();
        		return false;
        	}

        	// Only http and https reach this branch: a url containing .flv selects FLV, .m3u8
        	// selects HLS, and anything else selects MP4. The .flv and .m3u8 checks are case
        	// sensitive, while .mp4 is matched in lower case. An rtmp url passes the first check
        	// but is rejected in the else branch.
        	if (playUrl.startsWith("http://") || playUrl.startsWith("https://")) {
        		if (playUrl.contains(".flv")) {
        			mPlayType = TXLivePlayer.PLAY_TYPE_VOD_FLV;
        		} else if (playUrl.contains(".m3u8")) {
        			mPlayType = TXLivePlayer.PLAY_TYPE_VOD_HLS;
        		}else if (playUrl.toLowerCase().contains(".mp4")) {
        			mPlayType = TXLivePlayer.PLAY_TYPE_VOD_MP4;
        		} else {
        			mPlayType = TXLivePlayer.PLAY_TYPE_VOD_MP4;
        		}
        	} else {
        		Toast.makeText(getApplicationContext(), "播放地址不合法，点播目前仅支持flv,hls,mp4播放方式!", Toast.LENGTH_SHORT).show();
        		return false;
        	}
        	return true;
        }

        /**
         * 暂停播放
         */
        private void stopPlayRtmp() {
        	// Pauses rather than stops, so the player keeps its position and a later resume or
        	// seek can continue from there.
        	img_start_pause.setImageResource(R.drawable.icon_start);
        	if(mLivePlayer != null) {
        		mLivePlayer.pause();
        	}
        }

        @Override
        protected void onStop() {
        	super.onStop();

        	// For VOD types it pauses, and it marks mVideoPause if the video was playing, so the
        	// next button press resumes instead of pausing again. Playback does not resume on its
        	// own in onResume.
        	if(mPlayType == TXLivePlayer.PLAY_TYPE_VOD_FLV ||
        			mPlayType == TXLivePlayer.PLAY_TYPE_VOD_HLS ||
        			mPlayType == TXLivePlayer.PLAY_TYPE_VOD_MP4) {
        		if(mLivePlayer != null){
        			img_start_pause.setImageResource(R.drawable.icon_start);
        			mLivePlayer.pause();
        			if(mVideoPlay) mVideoPause = true;
        		}
	        } else {
	        	if (Build.VERSION.SDK_INT >= 23) {
	        		stopPlayRtmp();
	        	}
	        }
	        if(mPlayerView != null) {
	         	mPlayerView.onPause();
	        }
	}

	@Override
	public void onResume() {
		// The null check registers the receiver only once across repeated resumes; onDestroy
		// unregisters it and clears the field.
		if(msgReceiver==null){
			IntentFilter filter=new IntentFilter();
			filter.addAction(BroadcastAction.ACTION_VIDEO_NO);
			msgReceiver=new MsgReceiver();
			QYXApplication.registerPrivateReceiver(this, msgReceiver, filter);
		}
		if(mPlayerView != null) {
			mPlayerView.onResume();
		}
		super.onResume();
	}


	/**
	 * 界面控件
	 */
	private void initView() {
		// In landscape the back button restores the portrait layout, with the tabs visible and a
		// video area 520 pixels tall, instead of leaving; in portrait it closes the screen.
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					Log.i("info","landscape");
					video_class_type.setVisibility(View.VISIBLE);
					video_classroom.setVisibility(View.VISIBLE);
					view_gray_line.setVisibility(View.VISIBLE);
					linear_class_down.setVisibility(View.VISIBLE);
					video_level.setVisibility(View.GONE);
					img_enlarge.setImageResource(R.drawable.enlarge);
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 520);
					relative_video_all.setLayoutParams(lp1);
					VideoClassActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    Log.i("info","portrait");
					VideoClassActivity.this.finish();
				}
			}
		});
		text_no_free = (LinearLayout) findViewById(R.id.text_no_free);
		text_is_free = (TextView) findViewById(R.id.text_is_free);
		view_gray_line = findViewById(R.id.view_gray_line);
		linear_class_down = (LinearLayout) findViewById(R.id.linear_class_down);
		image_video_prepare = (MaskImageView) findViewById(R.id.image_video_prepare);
		mPlayerView = (TXCloudVideoView) findViewById(R.id.video_view);
		img_start_pause = (ImageView) findViewById(R.id.img_start_pause);
		relative_video_all = (RelativeLayout) findViewById(R.id.relative_video_all);
		video_class_type = (RadioGroup) findViewById(R.id.video_class_type);
		video_class_detail = (RadioButton) findViewById(R.id.video_class_detail);
		video_class_lists = (RadioButton) findViewById(R.id.video_class_lists);
		video_class_comment = (RadioButton) findViewById(R.id.video_class_comment);
		video_classroom = (ViewPager) findViewById(R.id.video_classroom);

		// Lets onPageSelected check the radio tab that matches a swiped page.
		video_classroom.setOnPageChangeListener(this);

		video_class_detail.setChecked(true);
		// Maps the checked button to page 0, 1 or 2; onPageSelected does the reverse mapping, so
		// the two listeners mirror each other.
		video_class_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == video_class_detail.getId()) {
					video_class_detail.setChecked(true);
					video_classroom.setCurrentItem(0);
				}else if(checkedId == video_class_lists.getId()) {
					video_class_lists.setChecked(true);
					video_classroom.setCurrentItem(1);
				}else if(checkedId == video_class_comment.getId()) {
					video_class_comment.setChecked(true);
					video_classroom.setCurrentItem(2);
				}
			}
		});


		mTextDuration = (TextView) findViewById(R.id.duration);
	    	mTextStart = (TextView) findViewById(R.id.play_start);
	    	mTextDuration.setTextColor(Color.rgb(255, 255, 255));
	    	mTextStart.setTextColor(Color.rgb(255, 255, 255));

                //video 背景
                relative_video_back = (RelativeLayout) findViewById(R.id.relative_video_back);

                /**********************************************************************************/

                //video 清晰度选择
		video_level = (TextView) findViewById(R.id.video_level);
                // Hidden at startup; both orientation branches of the enlarge button also hide it.
                video_level.setVisibility(View.GONE);
		video_level.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a new popup on each click from getPopData. The index handed to itemClick
				// follows that list's order: 0 is 1080P, 1 is 720P, 2 is HD, 3 is Phone and 4 is
				// standard. Each case swaps vodUrl and the label, then restarts through
				// playDifferentType at the same position.
				videoPopupWindow = new VideoPopupWindow(VideoClassActivity.this, getPopData(),
						new IPopupWindowListener() {
							@Override
							public void itemClick(final int index) {
								switch (index) {
									case 0: // 1080
										vodUrl = videoData.url_1080;
										video_level.setText("1080P");
										playDifferentType();
										break;
									case 1: // 720
										vodUrl = videoData.url_720;
                                                                                video_level.setText("720P");
                                                                                playDifferentType();
										break;
                                                                case 2: // hd
                                                                                vodUrl = videoData.url_hd;
                                                                                video_level.setText("HD");
                                                                                playDifferentType();
                                                                                break;
                                                                case 3: // phone
                                                                                vodUrl = videoData.url_phone;
                                                                                video_level.setText("Phone");
                                                                                playDifferentType();
                                                                                break;
                                                                case 4: // sd
                                                                                vodUrl = videoData.url_sd;
                                                                                video_level.setText("标准");
                                                                                playDifferentType();
                                                                                break;
									default:break;
								}
							}
						});
				if (videoPopupWindow != null) {
					videoPopupWindow.show(v);
				}

			}



		});

		/**********************************************************************************/

		relative_video_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the overlay hides it, and tapping the video shows it again.
				relative_video_back.setVisibility(View.GONE);
			}
		});

		mPlayerView.setOnClickListener(new View.OnClickListener() { //点击切换背景层
			@Override
			public void onClick(View v) {
				relative_video_back.setVisibility(View.VISIBLE);
			}
		});

		mSeekBar = (SeekBar)findViewById(R.id.seekbar);

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean bFromUser) {
				// Formats seconds as minutes and seconds, for example 125 becomes 02:05; values of
				// 100 minutes or more print more than two minute digits.
				mTextStart.setText(String.format("%02d:%02d", progress / 60, progress % 60));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mStartSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mLivePlayer != null) {
					mTextStart.setText(String.format("%02d:%02d", seekBar.getProgress() / 60, seekBar.getProgress() % 60));
                    // Seeks only when the finger lifts; the timestamp set below makes onPlayEvent
                    // skip progress refreshes for the next 500 ms, so the thumb does not jump back
                    // to the old position.
                    mLivePlayer.seek(seekBar.getProgress());
                }
                mTrackingTouchTS = System.currentTimeMillis();
                mStartSeek = false;
            }
        });

		/**********************************************************************************/

		img_enlarge = (ImageView) findViewById(R.id.img_enlarge);
		// From portrait it hides the tabs and details, fills the screen with the video and
		// requests landscape. From landscape it undoes this exactly as the back button does.
		img_enlarge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Log.i("info","landscape");
					video_class_type.setVisibility(View.VISIBLE);
					video_classroom.setVisibility(View.VISIBLE);
					view_gray_line.setVisibility(View.VISIBLE);
					linear_class_down.setVisibility(View.VISIBLE);
					video_level.setVisibility(View.GONE);
					img_enlarge.setImageResource(R.drawable.enlarge);
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 520);
					relative_video_all.setLayoutParams(lp1);
					VideoClassActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    Log.i("info","portrait");
					img_enlarge.setImageResource(R.drawable.icon_narrow_new);
					video_class_type.setVisibility(View.GONE);
					video_classroom.setVisibility(View.GONE);
					view_gray_line.setVisibility(View.GONE);
					linear_class_down.setVisibility(View.GONE);
					video_level.setVisibility(View.GONE);
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					relative_video_all.setLayoutParams(lp1);
					VideoClassActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		});
	}

	/**
	 * 给弹窗设置数据
	 */
	private ArrayList<VideoLevel> getPopData() {
		// The order of this list must match the indexes handled in the popup's itemClick switch.
		ArrayList<VideoLevel> arrayList = new ArrayList<VideoLevel>();
		VideoLevel entity1 = new VideoLevel(videoData.url_1080,"1080P");
		VideoLevel entity2 = new VideoLevel(videoData.url_720, "720P");
		VideoLevel entity3 = new VideoLevel(videoData.url_hd, "HD");
		VideoLevel entity4 = new VideoLevel(videoData.url_phone, "Phone");
		VideoLevel entity5 = new VideoLevel(videoData.url_sd, "标准");
		arrayList.add(entity1);
		arrayList.add(entity2);
		arrayList.add(entity3);
		arrayList.add(entity4);
		arrayList.add(entity5);
		return arrayList;
	}

	@Override
	public void onPlayEvent(int event, Bundle param) {
		// On play begin it hides the buffering view and performs a pending seek from a quality
		// switch once, then clears it so later begin events do not seek.
		if(event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN){
			loading_video.setVisibility(View.GONE);
			if(setProgress != 0) {
				mLivePlayer.seek(setProgress);
				setProgress = 0;
			}
            // 点播开始播放成功
        } else if(event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS){
			// While dragging, progress events are ignored entirely. mProgress is recorded before
			// the throttle check, so a quality switch always uses the latest position even when
			// the UI refresh is skipped.
			if (mStartSeek) {
				return;
			}
			int progress = param.getInt("EVT_PLAY_PROGRESS");
			mProgress = progress;
			int duration = param.getInt("EVT_PLAY_DURATION");
			long curTS = System.currentTimeMillis();
			// Throttle example: after a refresh at 0 ms, an event at 300 ms is skipped and one at
			// 600 ms refreshes.
			if (Math.abs(curTS - mTrackingTouchTS) < 500) {
				return ;
			}
			mTrackingTouchTS = curTS;

			if (mSeekBar != null) {
				mSeekBar.setProgress(progress);
			}
			if (mTextStart != null) {
				mTextStart.setText(String.format("%02d:%02d", progress / 60, progress % 60));
			}
			if (mTextDuration != null) {
				mTextDuration.setText(String.format("%02d:%02d", duration / 60, duration % 60));
			}
			if (mSeekBar != null) {
				mSeekBar.setMax(duration);
			}
        }else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT || event == TXLiveConstants.PLAY_EVT_PLAY_END) {
        	// On disconnect or end it pauses, and it clears both flags so that the next button
        	// press restarts through startPlayRtmp; the time text and the bar reset to zero.
        	stopPlayRtmp();
        	mVideoPlay = false;
        	mVideoPause = false;
			if (mTextStart != null) {
				mTextStart.setText("00:00");
			}
			if (mSeekBar != null) {
				mSeekBar.setProgress(0);
			}

        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING){
            // 当缓冲区为空，不能正常播放下载时会调用其它(比如：视频画面卡住)：开始缓冲
        	loading_video.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void onNetStatus(Bundle status) {

	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private MsgReceiver msgReceiver=null;

	/**
	 * Handles message 1, which MsgReceiver sends after a broadcast replaces vodUrl. It starts that
	 * url, then swaps the placeholder for the player view. Unlike playVideo, it does not show the
	 * buffering view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					//判断url是否存在
					if(!TextUtils.isEmpty(vodUrl) && !vodUrl.equals("") && vodUrl != null){
						/**************************************有参数的时候*****************************************/
							if(mLivePlayer == null) mLivePlayer = new TXLivePlayer(VideoClassActivity.this);
							mVideoPlay = false;
							mLivePlayer.setPlayerView(mPlayerView);
							mLivePlayer.setPlayListener(VideoClassActivity.this);
							mLivePlayer.startPlay(vodUrl, mPlayType);
							mVideoPlay = true;
							mPlayerView.setVisibility(View.VISIBLE);
							image_video_prepare.setVisibility(View.GONE);
							img_start_pause.setImageResource(R.drawable.icon_pause);
					}else{
						Toast.makeText(VideoClassActivity.this,getResources().getString(R.string.video_lost),Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			};
		}
	};

	/**
	 * Removes the screen from the application's list, unregisters the receiver, stops the player
	 * and then releases the video view.
	 */
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();

		if(msgReceiver != null) {
			unregisterReceiver(msgReceiver);
			msgReceiver = null;
		}
		if(mLivePlayer != null) {
			mLivePlayer.stopPlay(true);
		}
		if(mPlayerView != null) {
			mPlayerView.onDestroy();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Checks the radio tab for the page index; the order 0, 1, 2 matches the order of the
		// fragment list.
		if(position == 0){
			video_class_detail.setChecked(true);
		}else if(position == 1){
			video_class_lists.setChecked(true);
		}else if(position == 2){
			video_class_comment.setChecked(true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * On the video broadcast it takes the url and video details from the intent extras, replacing
	 * the current ones, and sends message 1 so that the handler starts playback.
	 */
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals(BroadcastAction.ACTION_VIDEO_NO)) {
				vodUrl = intent.getStringExtra("url_sd");
				videoData = (VideoClassData.VideoDetail) intent.getSerializableExtra("videoDetail");
				handler.sendEmptyMessage(1);
			}
		}
	}

}
