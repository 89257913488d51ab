/*
 * Shows an auto-advancing banner gallery of top classes, parsed from the topClass argument, with
 * one dot per item. Below it is a paged grid of video classes loaded through VideoClassHandle. A
 * Timer runs ImageTimerTask every 2 s; the task blocks on its own monitor while timeCondition is
 * false, then posts the next gallery position to autoGalleryHandler, which applies it on the
 * handler's thread. A separate thread wakes the task every 1.5 s if timeFlag was cleared. Grid
 * refresh and load-more are enabled only after the first page loads, and onDestroy stops the
 * thread and timer, wakes the task and drops pending messages.
 */
package com.evratra.xunmaiim.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.video.VideoClassData.SimClass;
import com.evratra.xunmaiim.entities.VideoEntity;
import com.pelvalor.android.weight.view.MyGridView;
import com.evratra.xunmaiim.views.PullToRefreshLayout;
import com.evratra.xunmaiim.views.PullToRefreshLayout.OnRefreshListener;
import com.evratra.xunmaiim.views.PullableScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 精编课程的fragment
 *
 */
public class FeaturedFragment extends Fragment{

	@SuppressWarnings("unused")
	private View view;
	private YunClassRoomActivity activity;
	private List<VideoEntity> lsitEntities;
	private String topClass = "";
	public FeaturedGallery images_ga;
	/**
	 * Static so the static changePointView can reach it; only the dots of the most recently
	 * initialised fragment are tracked.
	 */
	private static LinearLayout pointLinear;
	private static int positon = 0;
	public boolean timeFlag = true;
	public PullToRefreshLayout pullToRefreshLayout;
	public ImageTimerTask timeTaks =  new ImageTimerTask();
	int gallerypisition = 0;
	Timer autoGallery = new Timer();
	private Thread timeThread = null;
	private boolean isExit = false;
	private VideoClassHandle videoClassHandle = new VideoClassHandle();
	private int page = 0;
	private int num = 12;
	private int key;
	private MyGridView gridview_featured;
	private List<SimClass> allVideoClasses = new ArrayList<>();
	private YunVideoAdapter yunVideoAdapter;
	private PullableScrollView scrollview_featured;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (view == null) {
			view = inflater.inflate(R.layout.layout_featured, null);
			initView(view);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * 初始化视图
	 */
	@SuppressWarnings("deprecation")
	private void initView(View view) {
		pointLinear = (LinearLayout)view.findViewById(R.id.gallery_point_featured);
		pullToRefreshLayout = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
		pullToRefreshLayout.controlPullAll();
		//这里自动循环轮播顶部的图片
		timeTaks =  new ImageTimerTask();
		autoGallery.scheduleAtFixedRate(timeTaks, 2000, 2000);
		timeThread = new Thread(){
			public void run(){
				// Runs until onDestroy sets isExit. The flag is checked only after each 1.5 s
				// sleep, so the thread can outlive the fragment by up to that long.
				while (true) {
					if (isExit) {
						break;
					}
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Locks the task because it waits on its own monitor. If timeFlag was cleared
					// since the last pass, timeCondition is set and the task woken; timeFlag is
					// then set again, so each clearing releases the task once.
					synchronized (timeTaks) {
						if (!timeFlag) {
							timeTaks.timeCondition = true;
							timeTaks.notifyAll();
						}
					}
					timeFlag = true;
				}
			}
		};
		timeThread.start();
		images_ga = (FeaturedGallery) view.findViewById(R.id.gallery_featured);
		images_ga.setImageFragment(this);
		lsitEntities = new ArrayList<VideoEntity>();
		try {
			// A topClass that isn't JSON array text throws here. lsitEntities then stays the empty
			// list created above, so no gallery adapter and no dots are set up.
			JSONArray json = new JSONArray(topClass);
			lsitEntities = VideoEntity.getVideoEntities(json);
			if (lsitEntities.size() > 0) {
				images_ga.setVisibility(View.VISIBLE);
				FeatureAdapter imageAdapter = new FeatureAdapter(lsitEntities, activity);
				images_ga.setAdapter(imageAdapter);
				images_ga.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(activity, VideoClassActivity.class);
						// Gallery positions are reduced modulo the item count: with 3 items,
						// position 7 opens item 1.
						intent.putExtra("classid", String.valueOf(lsitEntities.get(position % lsitEntities.size()).id));
						activity.startActivity(intent);
					}
					
				});
			} else {
				images_ga.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ImageView imageView = null;
		LinearLayout point_featureds = (LinearLayout) view.findViewById(R.id.gallery_point_featured);
		// Adds one dot per banner item, with the first shown as selected; the margins of 12 are in
		// pixels.
		for (int i = 0; i < lsitEntities.size(); i++) {
			imageView = new ImageView(activity);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(12, 0, 12, 0);
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.circle_small_selected);
			} else {
				imageView.setBackgroundResource(R.drawable.circle_small_normal);
			}
			point_featureds.addView(imageView, lp);
		}
		gridview_featured = (MyGridView) view.findViewById(R.id.gridview_featured);
		scrollview_featured = (PullableScrollView) view.findViewById(R.id.scrollview_featured);
		// The refresh listener is installed only on success, because both refresh and load-more
		// call yunVideoAdapter, which exists only after this first load succeeds.
		videoClassHandle.getVoideLists(page, num, key, new VideoClassHandle.IVideoListsResultListener() {
			
			@Override
			public void onVideoListsResult(int errorCode, String message, int classNum,
					List<SimClass> listVideoEntities) {
					if(-1 == errorCode) {
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					} else {
						allVideoClasses =  listVideoEntities;
						yunVideoAdapter = new YunVideoAdapter(allVideoClasses, activity);
						gridview_featured.setAdapter(yunVideoAdapter);
						scrollview_featured.smoothScrollTo(0, 0);
						pullToRefreshLayout.setOnRefreshListener(new PullToRefreshListener());
						gridview_featured.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View view, int position, long arg3) {
									Intent intent = new Intent(activity, VideoClassActivity.class);
									intent.putExtra("classid", String.valueOf(allVideoClasses.get(position).id));
									activity.startActivity(intent);
							}
						
						});
					}
			}
		});
	}
	
	private class PullToRefreshListener implements OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// Refresh reloads from page 0 and replaces the list; failure finishes with 1 and
			// success with 0.
			page = 0;
			videoClassHandle.getVoideLists(page, num, key, new VideoClassHandle.IVideoListsResultListener() {
				
				@Override
				public void onVideoListsResult(int errorCode, String message, int classNum,
						List<SimClass> listVideoEntities) {
						if(-1 == errorCode) {
							pullToRefreshLayout.refreshFinish(1);
						} else {
							allVideoClasses =  listVideoEntities;
							yunVideoAdapter.refresh(allVideoClasses);
							pullToRefreshLayout.refreshFinish(0);
						}
				}
			});
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// page is advanced first and rolled back only on error. With num 12: 12 items append
			// and finish with 0, 1 to 11 items append and finish with 2, and no items finish with
			// 2 without touching the list.
			page ++;
			videoClassHandle.getVoideLists(page, num, key, new VideoClassHandle.IVideoListsResultListener() {
				
				@Override
				public void onVideoListsResult(int errorCode, String message, int classNum,
						List<SimClass> listVideoEntities) {
						if(-1 == errorCode) {
							page--;
							pullToRefreshLayout.loadmoreFinish(1);
						} else if(listVideoEntities.size() == 0) {
							pullToRefreshLayout.loadmoreFinish(2);
						} else if(listVideoEntities.size()>0 && listVideoEntities.size()<num){
							pullToRefreshLayout.loadmoreFinish(2);
							allVideoClasses.addAll(listVideoEntities);
							yunVideoAdapter.refresh(allVideoClasses);
						} else if(listVideoEntities.size() == num){
							allVideoClasses.addAll(listVideoEntities);
							pullToRefreshLayout.loadmoreFinish(0);
							yunVideoAdapter.refresh(allVideoClasses);
						}
				}
			});
		}
	}
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Both values are read by initView, so the arguments must be set before onCreateView.
		topClass = args.getString("topClass");
		key = args.getInt("key");
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Makes the polling thread stop on its next pass, and cancels the timer so no further task
		// runs.
		isExit = true;
		autoGallery.cancel();
		// Wakes any task blocked in wait so it can finish rather than sit on the timer thread.
		synchronized (timeTaks) {
			timeTaks.timeCondition = true;
			timeTaks.notifyAll();
		}
		// Drops queued positions so setSelection isn't called after the fragment is gone.
		autoGalleryHandler.removeCallbacksAndMessages(null);
		// The static container is cleared only if it belongs to this fragment's view, which leaves
		// another instance's dots untouched.
		if (view != null && pointLinear == view.findViewById(R.id.gallery_point_featured)) {
			pointLinear = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = (YunClassRoomActivity)activity;
		super.onAttach(activity);
	}
	/**
	 * Moves the highlight from dot positon to dot cur: with positon 0 and cur 2, dot 0 turns
	 * normal and dot 2 selected. It returns early, leaving positon unchanged, when the container
	 * is cleared or either index has no child.
	 */
	public static void changePointView(int cur) {
		if (pointLinear == null) {
			return;
		}
		View dot = pointLinear.getChildAt(positon);
		View curDot = pointLinear.getChildAt(cur);
		if (dot == null || curDot == null) {
			return;
		}
		ImageView point = (ImageView) dot;
		ImageView curPoint = (ImageView) curDot;
		point.setBackgroundResource(R.drawable.circle_small_normal);
		curPoint.setBackgroundResource(R.drawable.circle_small_selected);
		positon = cur;
	}
	
	/**
	 * Runs on the Timer's thread, so it only computes the next position, one past the gallery's
	 * current selection, and hands it to the handler that touches the view.
	 */
	class ImageTimerTask extends TimerTask {
		public volatile boolean timeCondition = true;
		
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
				synchronized (this) {
					while (!timeCondition) {
						try {
							Thread.sleep(100);
							this.wait();
						} catch (InterruptedException ex) {
							Thread.interrupted();
						}
					}
				}
				try {
					gallerypisition = images_ga.getSelectedItemPosition() + 1;
					Message msg = new Message();
					Bundle date = new Bundle();
					date.putInt("pos", gallerypisition);
					msg.setData(date);
					msg.what = 1;
					autoGalleryHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Created without a Looper argument, so it handles messages on the thread that constructs the
	 * fragment; only what 1 is acted on.
	 */
	final Handler autoGalleryHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				images_ga.setSelection(msg.getData().getInt("pos"));
				break;
			}
		}
	};
}
