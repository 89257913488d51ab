/*
 * Extends ImageView to show either a placeholder drawable or a bitmap loaded by URL through the
 * shared BitmapCache and HttpRequestAsyncTaskQueue singletons. The SetUrl, SetScrollUrl and
 * SetRecyclableUrl variants set the scrolling and recycling flags and then reach applyUrl. When
 * the URL changes, applyUrl cancels this view's queued request, then draws from the cache or asks
 * BitmapCache.SetImage to load. UpdateBitmap installs a new bitmap, sets mIsDefault to false and
 * reports OnSuccess, while Restore returns to the placeholder. Recycle releases the current,
 * source and earlier bitmaps according to their cache use counts.
 */
package com.alvotor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavivia.android.http.cache.BitmapCache;
import com.quavivia.android.http.listener.OnProgressListener;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;

import java.util.HashSet;
import java.util.Iterator;

public class MaskImageView extends ImageView {
	public MaskImageView(Context context) {
		super(context);
		this.setDrawingCacheEnabled(false);
	}
    
	public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSrc = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
		readMaxSize(context, attrs);
		// A positive src resource becomes mDrawable, the placeholder that Restore switches back
		// to; the single-argument constructor leaves it null until SetSrc is called.
		if(mSrc > 0){
			mDrawable = this.getResources().getDrawable(mSrc);
		}
		this.setDrawingCacheEnabled(false);
	}
	public MaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSrc = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
		readMaxSize(context, attrs);
		if(mSrc > 0){
			mDrawable = this.getResources().getDrawable(mSrc);
		}

		this.setDrawingCacheEnabled(false);
	}
	
	/**
	 * Indexes 0 and 1 follow the order of the attribute array, so maxWidth and maxHeight land in
	 * mMaxWidth and mMaxHeight. Absent values give 0, so GetWidth and GetHeight can then return 0.
	 */
	private void readMaxSize(Context context, AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxWidth, android.R.attr.maxHeight});
		mMaxWidth = a.getDimensionPixelSize(0, 0);
		mMaxHeight = a.getDimensionPixelSize(1, 0);
		a.recycle();
	}
	
	/**
	 * Empty when no URL is set; applyUrl compares against it to detect a changed URL.
	 */
	public String mUrl = "";
	public int mSrc;
	public int mMaxWidth;
	public int mMaxHeight;
	public OnProgressListener mOnProgressListener = null;
	public boolean mIsScrolling = false;
    /**
     * True while the placeholder is shown and false once UpdateBitmap has installed a bitmap;
     * onDraw and StopScroll branch on it.
     */
    public boolean mIsDefault = true;
    public Drawable mDrawable;
    public boolean mIsCompress = true;

	private static final int COLORDRAWABLE_DIMENSION = 1;
	
	// Default color for borders
	private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
	private static final int DEFAULT_BORDER_WIDTH = 0;
	
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	
	private final RectF mDrawableRect = new RectF();
	private final RectF mBorderRect = new RectF();

	private final Matrix mShaderMatrix = new Matrix();
	private final Paint mBitmapPaint = new Paint();
	private final Paint mBorderPaint = new Paint();
	
	private int mBorderColor = DEFAULT_BORDER_COLOR;
	private int mBorderWidth = DEFAULT_BORDER_WIDTH;

	public Bitmap mBitmap;
	public Bitmap mSrcBitmap;

	private int mBitmapWidth;
	private int mBitmapHeight;
	
	private float mDrawableRadius;
	private float mBorderRadius;
	
	private boolean mReady;
	private boolean mSetupPending;
    
	@Override
    protected void onDraw(Canvas canvas) {
		// A view marked as showing a bitmap whose bitmap is gone or recycled re-requests its URL
		// instead of drawing. Example: after Recycle has released mBitmap to null, the next draw
		// calls SetUrl(mUrl). On a cache miss that restores the placeholder and sets mIsDefault to
		// true, so the following draw proceeds normally.
		if((!mIsDefault) && ((mBitmap == null) || (mBitmap.isRecycled()))){
			SetUrl(mUrl);
		}else{
			try{
				super.onDraw(canvas);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
    }
	

    @Override
    public void setImageResource(int resId) {
    	super.setImageResource(resId);
    }
    
    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        mShaderMatrix.set(null);

        if (mBitmapWidth * mDrawableRect.height() > mDrawableRect.width() * mBitmapHeight) {
            scale = mDrawableRect.height() / (float) mBitmapHeight;
            dx = (mDrawableRect.width() - mBitmapWidth * scale) * 0.5f;
        } else {
            scale = mDrawableRect.width() / (float) mBitmapWidth;
            dy = (mDrawableRect.height() - mBitmapHeight * scale) * 0.5f;
        }

        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate((int) (dx + 0.5f) + mBorderWidth, (int) (dy + 0.5f) + mBorderWidth);

        mBitmapShader.setLocalMatrix(mShaderMatrix);
    }

    private BitmapShader mBitmapShader;
    
	/**
	 * Ids of 0 or less are ignored. A positive id also clears mUrl and shows the new placeholder
	 * immediately.
	 */
	public void SetSrc(int resId){
		mSrc = resId;
		if(mSrc > 0){
			this.mUrl = "";
			mDrawable = this.getResources().getDrawable(mSrc);
            	mIsDefault = true;
            	this.setImageDrawable(mDrawable);
		}
	}
	public void SetIsDefault(boolean val){
		mIsDefault = val;
	}
	/**
	 * Chooses the laid-out width unless the layout width is WRAP_CONTENT, then a positive layout
	 * width, then mMaxWidth. Example: a fixed 120px width before layout gives getWidth() 0, so 120
	 * is returned; MATCH_PARENT (-1) before layout falls through to mMaxWidth.
	 */
	public int GetWidth(){
		int result = 0;
		ViewGroup.LayoutParams lParams = this.getLayoutParams();
		if (lParams != null && lParams.width != ViewGroup.LayoutParams.WRAP_CONTENT){
			result = this.getWidth();
		}
		if(result <= 0 && lParams != null){
			result = lParams.width;
		}
		if(result <= 0){
			result = mMaxWidth;
		}
		return result;
	}
	/**
	 * Uses the same fallback order as GetWidth, applied to height.
	 */
	public int GetHeight(){
		int result = 0;
		ViewGroup.LayoutParams lParams = this.getLayoutParams();
		if (lParams != null && lParams.height != ViewGroup.LayoutParams.WRAP_CONTENT){
			result = this.getHeight();
		}
		if(result <= 0 && lParams != null){
			result = lParams.height;
		}
		if(result <= 0){
			result = mMaxHeight;
		}
		return result;
	}
	public void OnProgress(final OnProgressListener onProgressListener){
		mOnProgressListener = onProgressListener;
	}
	
	/**
	 * Only swaps to the placeholder; mBitmap is left in place and not recycled.
	 */
	public void Restore(){
		if(!mIsDefault){
			mIsDefault = true;
			this.setImageDrawable(mDrawable);
		}
	}

	public void SetIsCompress(boolean isCompress) {
		mIsCompress = isCompress;
	}
	
	public void SetUrl(String url){
		this.SetUrl(url, false);
	}

    public boolean mRecyclable = false;
    public void SetRecyclable(boolean recyclable){
        mRecyclable = recyclable;
    }
	public void SetRecyclableUrl(String url, boolean recyclable){
        mRecyclable = recyclable;
		this.SetUrl(url, false);
	}
    public void SetRecyclableUrl(String url, boolean recyclable, boolean isForce){
        mRecyclable = recyclable;
        this.SetUrl(url, isForce);
    }
    public void SetRecyclableUrl(String url){
        mRecyclable = true;
        this.SetUrl(url, false);
    }
	/**
	 * Ends scrolling mode. If the placeholder is still shown, it draws mUrl from the cache or, on
	 * a miss, starts a non-forced load.
	 */
	public void StopScroll(){
		mIsScrolling = false;
		if(this.mIsDefault){
            if(!BitmapCache.getInstance().DrawCacheImage(this, this.mUrl)){
                BitmapCache.getInstance().SetImage(this, this.mUrl, false);
            }        	
        }
	}
	public void SetScrollUrl(String url, boolean isScrolling){
		mIsScrolling = isScrolling;
		this.applyUrl(url, false);
	}
    public void SetUrl(String url, boolean isScrolling, boolean recyclable){
        mIsScrolling = isScrolling;
        mRecyclable = recyclable;
        this.applyUrl(url, false);
    }
	public void SetUrl(String url, boolean isForce){
		mIsScrolling = false;
		applyUrl(url, isForce);
	}
	/**
	 * Trimming first means a whitespace-only URL counts as empty and resets the view to no URL and
	 * its placeholder.
	 */
	private void applyUrl(String url, boolean isForce){
		if(url != null){
			url = url.trim();
		}
		if(TextUtils.isEmpty(url)){
			mUrl = "";
			Restore();
		}else{
            if(!isForce){
                if (url == null) {
                    if (mUrl == null) {
                        Restore();
                        if (mOnProgressListener != null) {
                            mOnProgressListener.OnSuccess(this);
                        }
                        return;
                    } else {
                        mUrl = "";
                        Restore();
                        return;
                    }
                } else if (mUrl != null && mUrl.equals(url) && mBitmap != null && !mBitmap.isRecycled()) {
                    if (mOnProgressListener != null) {
                        mOnProgressListener.OnSuccess(this);
                    }
                    return;
                } else {
                    // A changed URL cancels any queued request for this view and restores the
                    // placeholder before mUrl is replaced.
                    if (!url.equals(mUrl)) {
                        HttpRequestAsyncTaskQueue.getInstance().CancelTask(this);
                        Restore();
                    }
                    mUrl = url;
                    // While scrolling, the URL is only recorded; the queued request is cancelled
                    // and loading waits for StopScroll.
                    if (mIsScrolling) {
                        HttpRequestAsyncTaskQueue.getInstance().CancelTask(this);
                        Restore();
                        return;
                    }
                    if (BitmapCache.getInstance().DrawCacheImage(this, mUrl)) {
                        return;
                    } else {
                        Restore();
                    }
                }
            } else {
                // A forced load skips the same-URL and cache checks and always reaches SetImage
                // with isForce true.
                if (!url.equals(mUrl)) {
                    HttpRequestAsyncTaskQueue.getInstance().CancelTask(this);
                    Restore();
                }
                mUrl = url;
            }
            BitmapCache.getInstance().SetImage(this, mUrl, isForce);
        }
    }

    /**
     * Holds earlier bitmaps that UpdateBitmap replaced without recycling, so Recycle can release
     * them later.
     */
    public HashSet<Bitmap> mRecycleBitmapHashSet = new HashSet<Bitmap>();

    public void UpdateBitmap(Bitmap bitmap){
        // The new bitmap is set before the old one may be recycled, so the view never keeps a
        // recycled bitmap to draw.
        this.setImageBitmap(bitmap);

        // Because of short-circuit evaluation, ReduceUseCount runs only for recyclable views with
        // a live previous bitmap. The old bitmap is recycled when its count reaches 0 or below;
        // otherwise it is kept in mRecycleBitmapHashSet.
        if(mRecyclable && mBitmap != null && !mBitmap.isRecycled()
                && BitmapCache.getInstance().ReduceUseCount(mBitmap) <= 0){
            // Recycle mBitmap
            this.mRecycleBitmapHashSet.remove(mBitmap);
            mBitmap.recycle();
            mBitmap = null;
        } else if (mBitmap != null) {
            this.mRecycleBitmapHashSet.add(mBitmap);
        }
        mBitmap = bitmap;
        mIsDefault = false;
        if(mOnProgressListener != null){
            mOnProgressListener.OnSuccess(this);
        }

    }

    public void Recycle(){
        this.Recycle(false);
    }

    /**
     * Clears the displayed image first. Then, for mBitmap, mSrcBitmap and each saved earlier
     * bitmap, it lowers the cache use count and recycles the bitmap when the count is 0 or less or
     * isForce is true.
     */
    public void Recycle(boolean isForce) {
        this.setImageBitmap(null);
        int use_count = 0;
        use_count = BitmapCache.getInstance().ReduceUseCount(mBitmap, isForce);
        if ((use_count <= 0) || isForce) {
            if(mBitmap != null && (!mBitmap.isRecycled())){
                mBitmap.recycle();
                mBitmap = null;
            }
        }

        use_count = BitmapCache.getInstance().ReduceUseCount(mSrcBitmap, isForce);
        if (isForce || (use_count <= 0)){
            if(mSrcBitmap != null && (!mSrcBitmap.isRecycled())){
                mSrcBitmap.recycle();
                mSrcBitmap = null;
            }
        }

        Bitmap tmp_bitmap = null;
        Iterator<Bitmap> i = this.mRecycleBitmapHashSet.iterator();
        while(i.hasNext()){
            tmp_bitmap = i.next();
            // Already-recycled entries are skipped so their use count is not lowered again.
            if(tmp_bitmap != null && (!tmp_bitmap.isRecycled())){
                use_count = BitmapCache.getInstance().ReduceUseCount(tmp_bitmap, isForce);
                if (isForce || (use_count <= 0)){
                    tmp_bitmap.recycle();
                }
            }
        }
    }
}
