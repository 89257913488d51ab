package com.quavivia.android.http.adapter;

import android.widget.BaseAdapter;

import com.alvotor.ui.MaskImageView;

import java.util.HashSet;

/**
 * Base list adapter that remembers the image views its rows load, so the screen can free their
 * bitmaps when it closes.
 */
public abstract class QuaviViaAdapter extends BaseAdapter {
	private HashSet<MaskImageView> mRecycleMaskImageViewHashSet = new HashSet<MaskImageView>();

	public void AddRecycleMaskImageView(MaskImageView miv) {
		if (miv != null) {
			mRecycleMaskImageViewHashSet.add(miv);
		}
	}

	/**
	 * Recycles every registered view's bitmaps and forgets the views.
	 */
	public void RecycleMaskImageView(boolean isForce) {
		for (MaskImageView miv : mRecycleMaskImageViewHashSet) {
			miv.Recycle(isForce);
		}
		mRecycleMaskImageViewHashSet.clear();
	}
}
