/*
 * A square grid cell that implements Checkable, so its checked state drives how it looks. While
 * checked, the corner box is shown ticked and the thumbnail dims to 60% alpha. When unchecked, the
 * box is gone and the thumbnail is opaque.
 */
package com.evratra.xunmaiim.choosemorepic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One square cell of the picture grid: the thumbnail, with a tick in its corner while the picture
 * is picked.
 */
public class PhotoGridItem extends FrameLayout implements Checkable {

	private ImageView imageView;
	private CheckBox checkBox;
	private boolean checked;

	public PhotoGridItem(Context context) {
		super(context);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		checkBox = new CheckBox(context);
		// The cell takes the taps; the box only shows the state.
		checkBox.setClickable(false);
		checkBox.setFocusable(false);
		checkBox.setVisibility(GONE);
		addView(checkBox, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is passed for the height too, so the cell is always as tall as it is
		// wide.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public void SetBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		checkBox.setChecked(checked);
		checkBox.setVisibility(checked ? VISIBLE : GONE);
		// The dimming marks a picked picture, alongside the tick.
		imageView.setAlpha(checked ? 0.6f : 1f);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
