/*
 * Loads the video list of one class and shows it in a list, with a spinner until the reply
 * arrives. setArguments supplies classId, and onCreateView inflates and loads once. The
 * VideoClassHandle callback then either shows the error message or installs a new
 * VideoListsAdapter.
 */
package com.evratra.xunmaiim.activity.video;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.evratra.xunmaiim.R;

import java.util.List;

public class VideListsFragment extends Fragment {
	private View view;
	private View loading_video_lists;
	private ListView listview_video_lists;

	private VideoClassHandle videoClassHandle = new VideoClassHandle();
	private VideoListsAdapter videoListsAdapter;
	private int classId;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflation and loading happen only for a new or cleared view; the detach below lets a
		// cached view be returned to a new container.
		if (view == null) {
			view = inflater.inflate(R.layout.layout_video_lists, null);
			initView(view);
			initData();
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initView(View view2) {
		loading_video_lists = view2
				.findViewById(R.id.loading_video_lists);
		view2.setVisibility(View.VISIBLE);
		listview_video_lists = (ListView) view2
				.findViewById(R.id.listview_video_lists);
	}

	private void initData() {
		videoClassHandle.getClassVideoList(classId,
				new VideoClassHandle.IClassVideoListResultListener() {
					@Override
					public void onClassVideoList(int status, String msg,
							List<VideoClassData.VideoDetail> listVideoDetails) {
						// The reply can arrive after the fragment has left its activity, so the
						// cached view is dropped and the next onCreateView inflates it again and
						// reloads.
						if (getActivity() == null) {
							view = null;
							return;
						}
						if (status == -1) {
							loading_video_lists.setVisibility(View.GONE);
							Toast.makeText(getActivity(), msg,
									Toast.LENGTH_SHORT).show();
						} else {
							videoListsAdapter = new VideoListsAdapter(
									listVideoDetails, getActivity());
							listview_video_lists
									.setAdapter(videoListsAdapter);
							loading_video_lists.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		classId = args.getInt("classId");
	}
}
