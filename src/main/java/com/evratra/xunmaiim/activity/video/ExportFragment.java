/*
 * Shows a paged grid of video classes fetched through VideoClassHandle, with pull-to-refresh and
 * load-more. The first page is requested once, when the view is first inflated. Refresh sets page
 * back to 0 and replaces the list, while load-more advances page and appends to it.
 * allVideoClasses backs the click listeners, which open VideoClassActivity with the tapped item's
 * id, so it must match what the adapter shows. key, taken from the arguments, and activity, set in
 * onAttach, are used by every request and adapter.
 */
package com.evratra.xunmaiim.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.video.VideoClassData.SimClass;
import com.evratra.xunmaiim.views.PullToRefreshLayout;
import com.evratra.xunmaiim.views.PullToRefreshLayout.OnRefreshListener;
import com.evratra.xunmaiim.views.PullableGridView;

import java.util.ArrayList;
import java.util.List;

public class ExportFragment extends Fragment {

	@SuppressWarnings("unused")
	private View view;
	private YunClassRoomActivity activity;
	private VideoClassHandle videoClassHandle = new VideoClassHandle();
	private PullableGridView gridview_export;
	private View loading_video_export;
	private int page = 0;
	private int num = 12;
	private YunVideoAdapter yunVideoAdapter;
	private List<SimClass> allVideoClasses = new ArrayList<>();
	private static final int UPDATE_GRIDVIEW_LOAD_MORE = 0;
	private static final int UPDATE_GRIDVIEW_REFRESH = 1;
	private int key;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The inflated view is kept across onCreateView calls, so a recreated view reuses it and
		// the first page is fetched only once.
		if (view == null) {
			view = inflater.inflate(R.layout.layout_export, null);
			initView(view);
		}
		// A kept view may still sit in its former parent, and a view that has a parent can't be
		// added again, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * 初始化视图
	 */
	private void initView(View view) {
		loading_video_export = view.findViewById(R.id.loading_video_export);
		loading_video_export.setVisibility(View.VISIBLE);
		gridview_export = (PullableGridView) view.findViewById(R.id.gridview_export);
		view.setTag(gridview_export);
		
		videoClassHandle.getVoideLists(page, num, key, new VideoClassHandle.IVideoListsResultListener() {
			
			@Override
			public void onVideoListsResult(int errorCode, String message, int classNum,
					List<SimClass> listVideoEntities) {
					// On failure (-1) only the spinner is hidden and the message shown; no adapter
					// or click listener is set.
					if(-1 == errorCode) {
						loading_video_export.setVisibility(View.GONE);
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					} else {
						// The callback's list itself becomes the backing list, and load-more later
						// appends to it.
						allVideoClasses =  listVideoEntities;
						yunVideoAdapter = new YunVideoAdapter(allVideoClasses, activity);
						gridview_export.setAdapter(yunVideoAdapter);
						loading_video_export.setVisibility(View.GONE);
						gridview_export.setOnItemClickListener(new OnItemClickListener() {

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
		
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new PullToRefreshListener());
	}

	/**
	 * Reuses the existing adapter when there is one; otherwise it builds the adapter and wires the
	 * same click handling as the first load.
	 */
	private void refreshAdapter(List<SimClass> list) {
		if (yunVideoAdapter != null) {
			yunVideoAdapter.refresh(list);
			return;
		}
		yunVideoAdapter = new YunVideoAdapter(list, activity);
		gridview_export.setAdapter(yunVideoAdapter);
		gridview_export.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				Intent intent = new Intent(activity, VideoClassActivity.class);
				intent.putExtra("classid", String.valueOf(allVideoClasses.get(position).id));
				activity.startActivity(intent);
			}
		});
	}
	
	private class PullToRefreshListener implements OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// A refresh always asks for page 0 again.
			page = 0;
			videoClassHandle.getVoideLists(page, num, key, new VideoClassHandle.IVideoListsResultListener() {
				
				@Override
				public void onVideoListsResult(int errorCode, String message, int classNum,
						final List<SimClass> listVideoEntities) {
						if(-1 == errorCode) {
							pullToRefreshLayout.refreshFinish(UPDATE_GRIDVIEW_REFRESH);
						} else {
							allVideoClasses = listVideoEntities;
							// The adapter is created here if the first load failed.
							refreshAdapter(listVideoEntities);
							pullToRefreshLayout.refreshFinish(UPDATE_GRIDVIEW_LOAD_MORE);
						}
				}
			});
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// page is advanced before the request and rolled back on error or an empty page, so
			// the next pull asks for the same page again. With num 12, after page 0: a reply of 12
			// items appends and finishes with 0, 1 to 11 items append and finish with 1, and 0
			// items restore page to 0 and finish with 1.
			page ++;
			videoClassHandle.getVoideLists(page, num, key, new VideoClassHandle.IVideoListsResultListener() {
				
				@Override
				public void onVideoListsResult(int errorCode, String message, int classNum,
						final List<SimClass> listVideoEntities) {
						if(-1 == errorCode) {
							page--;
							pullToRefreshLayout.loadmoreFinish(UPDATE_GRIDVIEW_REFRESH);
						} else if(listVideoEntities.size() == 0) {
							page--;
							pullToRefreshLayout.loadmoreFinish(UPDATE_GRIDVIEW_LOAD_MORE+1);
						} else if(listVideoEntities.size()>0 && listVideoEntities.size()<num){
							pullToRefreshLayout.loadmoreFinish(UPDATE_GRIDVIEW_LOAD_MORE+1);
							// The whole accumulated list is passed, so the adapter shows every
							// page loaded so far.
							allVideoClasses.addAll(listVideoEntities);
							refreshAdapter(allVideoClasses);
						} else if(listVideoEntities.size() == num){
							allVideoClasses.addAll(listVideoEntities);
							pullToRefreshLayout.loadmoreFinish(UPDATE_GRIDVIEW_LOAD_MORE);
							refreshAdapter(allVideoClasses);
						}
				}
			});
		}
	}
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// key is read here rather than in onCreateView, so the arguments must be set before the
		// view is created; a missing key gives 0.
		key = args.getInt("key");
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The host must be a YunClassRoomActivity, or the cast throws.
		this.activity = (YunClassRoomActivity)activity;
		super.onAttach(activity);
	}
}
