/*
 * Popup listing video levels: each row shows a VideoLevel's type, and a tap reports the row
 * position to the IPopupWindowListener and closes the popup. The constructor makes the window
 * focusable and outside-touchable, inflates layout_video_pop and wires the list, so show can be
 * called right after construction.
 */
package com.evratra.xunmaiim.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.video.VideoLevel;
import com.evratra.xunmaiim.callback.IPopupWindowListener;

import java.util.ArrayList;

public class VideoPopupWindow extends PopupWindow {
	private Rect mRect = new Rect();
	private final int[] mLocation = new int[2];
	private IPopupWindowListener iPopupWindowListener;
	private Context mContext;
	private int popupGravity = Gravity.NO_GRAVITY;
	private ArrayList<VideoLevel> arrayList = new ArrayList<VideoLevel>();

	private LayoutInflater layoutInflater = null;

	public VideoPopupWindow(Context context,
			ArrayList<VideoLevel> _arrayList, IPopupWindowListener _IPopupWindowListener) {
		super(context);
		iPopupWindowListener = _IPopupWindowListener;
		mContext = context;
		// The caller's list object is kept as is, and the adapter reads it on every call.
		arrayList = _arrayList;
		layoutInflater = LayoutInflater.from(context);
		this.setFocusable(true);
		this.setTouchable(true);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setOutsideTouchable(true);
		// A background drawable, together with outside-touchable, lets a touch outside the popup
		// dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setContentView(LayoutInflater.from(mContext).inflate(
				R.layout.layout_video_pop, null));
		initUI();
	}

	private void initUI() {
		PopAdapter mAdapter = new PopAdapter();
		ListView listview = (ListView) this.getContentView().findViewById(
				R.id.listview_video_pop);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VideoLevel popupEntity = (VideoLevel) parent.getAdapter().getItem(
						position);
				// A row whose entry is null is ignored and leaves the popup open.
				if (popupEntity != null) {
					iPopupWindowListener.itemClick(position);
					dismiss();
				}
			}
		});

	}

	/**
	 * @param view
	 *            以哪个控件为参照
	 */
	public void show(View view) {
		// The anchor's screen bounds are stored in mRect, but only its x position is used, with a
		// fixed y of 520 pixels.
		view.getLocationOnScreen(mLocation);
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(),
				mLocation[1] + view.getHeight());
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int widthPixels = dm.widthPixels;
		this.showAtLocation(view, popupGravity, mLocation[0], 520);
	}

	private class PopAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			// A null list gives an empty popup.
			return arrayList == null ? 0 : arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList == null ? null : arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoLevel videoLevel = arrayList.get(position);
			PopViewHodler hodler;
			// Row views are recycled; the holder caches the TextView so findViewById runs once per
			// row view.
			if (null == convertView) {
				hodler = new PopViewHodler();
				convertView = layoutInflater
						.inflate(R.layout.item_pop_video, null);
				hodler.pop_tv = (TextView) convertView
						.findViewById(R.id.item_video_level);
				convertView.setTag(hodler);
			} else {
				hodler = (PopViewHodler) convertView.getTag();
			}
			hodler.pop_tv.setText(videoLevel.type);
			return convertView;
		}

		private class PopViewHodler {
			private TextView pop_tv;
		}
	}
}
