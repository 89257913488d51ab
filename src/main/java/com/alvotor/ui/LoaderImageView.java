/*
 * Overlays an indeterminate spinner on a MaskImageView inside a RelativeLayout and shows the
 * spinner while the image loads a URL. Both constructors set scaleType and mSrc before calling
 * instantiate, which builds both children and applies those fields, so they must be set first.
 * SetUrl shows the spinner for a non-empty URL and passes the URL on to the image. The listener
 * installed on the image hides the spinner again on success or failure.
 */
package com.alvotor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.example.qyxhttputilsnew.R;
import com.quavivia.android.http.common.SystemUtil;
import com.quavivia.android.http.listener.OnProgressListener;

public class LoaderImageView extends RelativeLayout {
	private MaskImageView mImage;
	private ProgressBar mSpinner;
	private RelativeLayout mSpinnerRL;
	private int mSrc;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
	public MaskImageView GetImageView(){
		return mImage;
	}
	public void Restore(){
		mImage.Restore();
	}
	public void SetUrl(final String imageUrl) {
		// The spinner becomes visible here for a non-empty URL. The OnSuccess or OnFail callback hides it again.
		if(imageUrl != null && imageUrl.length() > 0){
			mSpinnerRL.setVisibility(View.VISIBLE);
		}else{
			mSpinnerRL.setVisibility(View.GONE);
		}
		mImage.SetUrl(imageUrl, false);
	}
	
	/**
	 * Each constructor calls this once. A null imageUrl skips the initial load, while an empty one
	 * hides the spinner and resets the image to its placeholder.
	 */
	private void instantiate(Context context, final String imageUrl){
		this.setGravity(Gravity.CENTER);
		mImage = new MaskImageView(context);
		mImage.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mImage.setScaleType(scaleType);
		mImage.SetSrc(mSrc);
		mSpinnerRL = new RelativeLayout(context);
		mSpinnerRL.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mSpinnerRL.setGravity(Gravity.CENTER);
		mSpinner = new ProgressBar(context);
		mSpinner.setLayoutParams(new RelativeLayout.LayoutParams(SystemUtil.Dip2Px(30), SystemUtil.Dip2Px(30)));
		mSpinner.setIndeterminateDrawable(getResources().getDrawable(R.anim.progress_rorate_loading));
		mSpinner.setIndeterminate(true);
		mSpinnerRL.addView(mSpinner);
		mSpinnerRL.setVisibility(View.GONE);
		// The spinner layer is added after the image so it is drawn on top of it.
		this.addView(mImage);
		this.addView(mSpinnerRL);

		// This becomes the image's only progress listener, so another call to OnProgress on the
		// MaskImageView returned by GetImageView would stop the spinner from being hidden.
		mImage.OnProgress(new OnProgressListener(){

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {

			}

			@Override
			public void OnSuccess(View v){
				mSpinnerRL.setVisibility(View.GONE);
			}

			@Override
			public void OnFail(String reason) {
				mSpinnerRL.setVisibility(View.GONE);
			}
			
		});
		if(imageUrl != null){
			this.SetUrl(imageUrl);
		}
	}
	public LoaderImageView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		String url = attrSet.getAttributeValue(null, "url");
		if(attrSet.getAttributeValue(null, "scaleType") != null){
			// valueOf needs the exact enum constant name, such as CENTER_CROP, and throws
			// IllegalArgumentException for anything else.
			this.scaleType = ImageView.ScaleType.valueOf(attrSet.getAttributeValue(null, "scaleType"));
		}
		// A missing src gives 0, which MaskImageView.SetSrc ignores, leaving no placeholder
		// drawable.
		mSrc = attrSet.getAttributeResourceValue(null, "src", 0);
		if(url != null){
			this.instantiate(context, url);
		}else{
			this.instantiate(context, null);
		}
	}
	public LoaderImageView(Context context, String imageUrl) {
		super(context);
		this.instantiate(context, imageUrl);
	}


}
