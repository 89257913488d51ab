package com.alvotor.ui.imgutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavivia.android.http.cache.BitmapCache;
import com.quavivia.android.http.common.ImageUtil;
import com.quavivia.android.http.config.RunConfig;
import com.quavivia.android.http.listener.OnProgressListener;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueueX;

import java.io.File;

/**
 * A zoomable picture view: the image is fitted into the view, then pinched, dragged or double
 * tapped (fit / 2.5x). It loads urls like MaskImageView (BitmapCache, HttpRequestAsyncTaskQueueX)
 * or takes a file or bitmap directly; until an image is shown it displays its android:src.
 */
public class XImageView extends ImageView {
	public interface OnActionListener {
		/**
		 * After each image set; imageRect is where it is drawn (null when it failed).
		 */
		void onSetImageFinished(XImageView view, boolean success, Rect imageRect);

		/**
		 * True when the listener handled the double tap (the view then does not zoom).
		 */
		boolean onDoubleTapped(XImageView view, MotionEvent event);

		void onLongPressed(XImageView view, MotionEvent event);

		void onSingleTapped(XImageView view, MotionEvent event, boolean onImage);
	}

	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2.5f;

	public String mUrl = "";
	public boolean mIsScrolling = false;
	public boolean mIsDefault = true;
	public boolean mIsCompress = true;
	public OnProgressListener mOnProgressListener = null;

	private Bitmap mBitmap;
	private Drawable mDrawable;
	private ScaleType mDefaultScaleType;
	private OnActionListener mOnActionListener;
	private final Matrix mMatrix = new Matrix();
	private float mMinScale = 1f;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;

	public XImageView(Context context) {
		super(context);
		init(context);
	}

	public XImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mDrawable = getDrawable();
		mDefaultScaleType = getScaleType();
		setDrawingCacheEnabled(false);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mOnActionListener != null) {
					RectF rect = GetImageRectF();
					mOnActionListener.onSingleTapped(XImageView.this, e,
							rect != null && rect.contains(e.getX(), e.getY()));
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mOnActionListener != null && mOnActionListener.onDoubleTapped(XImageView.this, e)) {
					return true;
				}
				if (mBitmap != null && !mIsDefault) {
					if (GetScale() > mMinScale * 1.01f) {
						FitImage();
					} else {
						ZoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
					}
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mOnActionListener != null) {
					mOnActionListener.onLongPressed(XImageView.this, e);
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mBitmap == null || mIsDefault) {
					return false;
				}
				mMatrix.postTranslate(-distanceX, -distanceY);
				FixTranslation();
				return true;
			}
		});
		mScaleGestureDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						if (mBitmap == null || mIsDefault) {
							return false;
						}
						ZoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A shown image whose bitmap was recycled is loaded again from mUrl, as in MaskImageView.
		if ((!mIsDefault) && ((mBitmap == null) || (mBitmap.isRecycled()))) {
			SetUrl(mUrl, false);
		} else {
			try {
				super.onDraw(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleGestureDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Lets a ViewPager page only once the zoomed image is at its edge.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF rect = GetImageRectF();
		if (rect == null) {
			return false;
		}
		return direction > 0 ? rect.right > getWidth() + 0.5f : rect.left < -0.5f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		FitImage();
	}

	public void setActionListener(OnActionListener l) {
		mOnActionListener = l;
	}

	public void OnProgress(final OnProgressListener onProgressListener) {
		mOnProgressListener = onProgressListener;
	}

	/**
	 * Same fallbacks as MaskImageView: measured width unless WRAP_CONTENT, then a positive layout
	 * width, else 0.
	 */
	public int GetWidth() {
		int result = 0;
		ViewGroup.LayoutParams lParams = getLayoutParams();
		if (lParams != null && lParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
			result = getWidth();
		}
		if (result <= 0 && lParams != null && lParams.width > 0) {
			result = lParams.width;
		}
		return Math.max(result, 0);
	}

	public int GetHeight() {
		int result = 0;
		ViewGroup.LayoutParams lParams = getLayoutParams();
		if (lParams != null && lParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
			result = getHeight();
		}
		if (result <= 0 && lParams != null && lParams.height > 0) {
			result = lParams.height;
		}
		return Math.max(result, 0);
	}

	/**
	 * Shows the placeholder; the bitmap is kept for Recycle.
	 */
	public void Restore() {
		if (!mIsDefault) {
			mIsDefault = true;
			setScaleType(mDefaultScaleType);
			setImageDrawable(mDrawable);
		}
	}

	/**
	 * Loads a url (or file:// path) through BitmapCache; isForce skips the shown and cached copy.
	 */
	public void SetUrl(String url, boolean isForce) {
		mIsScrolling = false;
		if (url != null) {
			url = url.trim();
		}
		if (TextUtils.isEmpty(url)) {
			mUrl = "";
			Restore();
			return;
		}
		if (!isForce && url.equals(mUrl) && mBitmap != null && !mBitmap.isRecycled() && !mIsDefault) {
			if (mOnProgressListener != null) {
				mOnProgressListener.OnSuccess(this);
			}
			return;
		}
		if (!url.equals(mUrl)) {
			// A newer url cancels the pending request of the older one.
			HttpRequestAsyncTaskQueueX.getInstance().CancelTask(this);
			Restore();
		}
		mUrl = url;
		if (!isForce && BitmapCache.getInstance().DrawCacheImage(this, mUrl)) {
			return;
		}
		BitmapCache.getInstance().SetImage(this, mUrl, isForce);
	}

	/**
	 * Shows a bitmap from BitmapCache (which counted one use of it); the previous one gives its use
	 * back.
	 */
	public void UpdateBitmap(Bitmap bitmap) {
		Bitmap old = mBitmap;
		mBitmap = bitmap;
		mIsDefault = false;
		setScaleType(ScaleType.MATRIX);
		setImageBitmap(bitmap);
		FitImage();
		if (old != null && old != bitmap) {
			BitmapCache.getInstance().ReduceUseCount(old);
		}
		notifySetImageFinished(true);
		if (mOnProgressListener != null) {
			mOnProgressListener.OnSuccess(this);
		}
	}

	public void setImage(Bitmap bitmap) {
		HttpRequestAsyncTaskQueueX.getInstance().CancelTask(this);
		mUrl = "";
		if (bitmap == null) {
			Restore();
			notifySetImageFinished(false);
			return;
		}
		UpdateBitmap(bitmap);
	}

	/**
	 * The listener hears of the finished image after the current message, as from a decode in the
	 * background, so one set just after setImage hears it too.
	 */
	private void notifySetImageFinished(final boolean success) {
		post(new Runnable() {
			@Override
			public void run() {
				if (mOnActionListener != null) {
					mOnActionListener.onSetImageFinished(XImageView.this, success, success ? GetImageRect() : null);
				}
			}
		});
	}

	/**
	 * A local picture, decoded as the url loads are (bounded by the view or the screen when
	 * mIsCompress).
	 */
	public void setImage(String path) {
		setImage(mIsCompress ? ImageUtil.CompressNetImage(path, getMeasuredWidth(), getMeasuredHeight())
				: ImageUtil.GetBitmapFromFile(path, 90));
	}

	public void setImage(File file) {
		setImage(file.getAbsolutePath());
	}

	/**
	 * A local picture in the given pixel format, sampled down to about the screen size.
	 */
	public void setImage(File file, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		options.inSampleSize = Math.max(1, ImageUtil.calculateInSampleSize(options,
				RunConfig.getInstance().GetScreenWidth(), RunConfig.getInstance().GetScreenHeight()));
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = config;
		setImage(BitmapFactory.decodeFile(file.getAbsolutePath(), options));
	}

	/**
	 * Drops the bitmap, recycling it when BitmapCache counts no other use.
	 */
	public void Recycle() {
		setImageBitmap(null);
		if (mBitmap != null && !mBitmap.isRecycled()
				&& BitmapCache.getInstance().ReduceUseCount(mBitmap) <= 0) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}

	private float GetScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private RectF GetImageRectF() {
		if (mBitmap == null || mIsDefault || mBitmap.isRecycled()) {
			return null;
		}
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	private Rect GetImageRect() {
		RectF rect = GetImageRectF();
		if (rect == null) {
			return null;
		}
		Rect result = new Rect();
		rect.round(result);
		return result;
	}

	/**
	 * Scales the image to fit the view, centred; that scale is the smallest zoom.
	 */
	private void FitImage() {
		int vw = getWidth();
		int vh = getHeight();
		if (mBitmap == null || mIsDefault || mBitmap.isRecycled() || vw <= 0 || vh <= 0) {
			return;
		}
		int bw = mBitmap.getWidth();
		int bh = mBitmap.getHeight();
		if (bw <= 0 || bh <= 0) {
			return;
		}
		mMinScale = Math.min((float) vw / bw, (float) vh / bh);
		mMatrix.setScale(mMinScale, mMinScale);
		mMatrix.postTranslate((vw - bw * mMinScale) / 2f, (vh - bh * mMinScale) / 2f);
		setImageMatrix(mMatrix);
	}

	private void ZoomBy(float factor, float focusX, float focusY) {
		float scale = GetScale();
		float target = Math.max(mMinScale, Math.min(scale * factor, mMinScale * MAX_ZOOM));
		mMatrix.postScale(target / scale, target / scale, focusX, focusY);
		FixTranslation();
	}

	/**
	 * Keeps a smaller-than-view side centred and a larger one covering the view.
	 */
	private void FixTranslation() {
		RectF rect = GetImageRectF();
		if (rect == null) {
			return;
		}
		int vw = getWidth();
		int vh = getHeight();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= vw) {
			dx = (vw - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < vw) {
			dx = vw - rect.right;
		}
		if (rect.height() <= vh) {
			dy = (vh - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < vh) {
			dy = vh - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}
}
