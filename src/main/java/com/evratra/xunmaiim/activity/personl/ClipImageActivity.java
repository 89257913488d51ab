/*
 * Lets the user cut a square out of a picture and returns the saved file's path. onCreate decodes
 * the "picPath" image into the embedded ClipImageView and closes at once if nothing decodes.
 * Confirm calls clip, which takes the square bitmap from the view and writes it as a quality-90
 * JPEG into the album directory. ClipImageView keeps one matrix from picture to view. place sets
 * it to fit a centred frame, drag and pinch change it, and keepFrameCovered corrects it after
 * every change. clip inverts the same matrix to find the frame in bitmap pixels.
 */
package com.evratra.xunmaiim.activity.personl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.pelvalor.android.utilities.FileUtils;
import com.quavivia.android.http.common.ImageUtil;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：显示 "picPath" 的图片，可拖动、缩放，取中间方框内的正方形，保存为相册目录下的 JPEG，
 * 以 "pic_path" 返回 RESULT_OK。
 */
public class ClipImageActivity extends Activity {

	private ClipImageView clipImageView;
	private FileUtils fileUtils = new FileUtils("QuaviVia");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);
		QYXApplication.getInstance().addActivity(this);
		clipImageView = (ClipImageView) findViewById(R.id.clip_image_view);

		String picPath = getIntent().getStringExtra("picPath");
		// Decoded at most screen-sized and turned upright by its EXIF angle.
		Bitmap bitmap = TextUtils.isEmpty(picPath) ? null
				: ImageUtil.CompressImageSameRadioScale(picPath, 0, 0, 0, Bitmap.Config.ARGB_8888);
		// null covers both a missing path and a failed decode.
		if (bitmap == null) {
			QYXApplication.showToast("图片读取失败");
			finish();
			return;
		}
		clipImageView.setImageBitmap(bitmap);

		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clip();
			}
		});
	}

	private void clip() {
		Bitmap clipped = clipImageView.clip();
		// Named from the current millisecond time, so each crop gets a new file.
		File file = new File(fileUtils.getAlbumDir(), "clip_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			QYXApplication.showToast("图片保存失败");
			// On a write error no result is set and the screen stays open for another try.
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Intent data = new Intent();
		data.putExtra("pic_path", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * The picture under a square frame in the middle of the view: one finger moves it, two fingers
	 * zoom it, and it always covers the frame.
	 */
	public static class ClipImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

		/**
		 * Picture-to-view transform. Gestures post-multiply onto it, so every change is applied in
		 * view coordinates.
		 */
		private final Matrix matrix = new Matrix();
		/**
		 * The crop square in view coordinates, set by place and fixed afterwards.
		 */
		private final RectF frame = new RectF();
		private final Paint maskPaint = new Paint();
		private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final ScaleGestureDetector scaleDetector;
		private float lastX, lastY;
		/**
		 * True only once place found both a drawable and a laid-out size. Touches and the mask
		 * wait for it, and clip falls back to the centre square without it.
		 */
		private boolean placed;

		public ClipImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setScaleType(ScaleType.MATRIX);
			scaleDetector = new ScaleGestureDetector(context, this);
			maskPaint.setColor(0x99000000);
			framePaint.setColor(0xffffffff);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		public void setImageBitmap(Bitmap bm) {
			super.setImageBitmap(bm);
			// The bitmap may arrive before layout; onSizeChanged covers the other order, so place
			// runs once both are known.
			place();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			place();
		}

		/** Frame of 80% of the shorter side; the picture just covers it, centred. */
		private void place() {
			Drawable d = getDrawable();
			placed = false;
			// Before layout the view has zero size and nothing can be placed.
			if (d == null || getWidth() == 0 || getHeight() == 0) {
				return;
			}
			// For a 1080x1920 view the side is 864 and the frame runs from (108, 528) to (972,
			// 1392).
			float side = Math.min(getWidth(), getHeight()) * 0.8f;
			frame.set((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2,
					(getHeight() + side) / 2);
			// The larger ratio makes the picture's shorter side fill the frame. A 2000x1000
			// picture with side 864 gets max(0.432, 0.864) = 0.864 and becomes 1728x864.
			float scale = Math.max(side / d.getIntrinsicWidth(), side / d.getIntrinsicHeight());
			matrix.setScale(scale, scale);
			// Centres the scaled picture on the frame's centre.
			matrix.postTranslate(frame.centerX() - d.getIntrinsicWidth() * scale / 2,
					frame.centerY() - d.getIntrinsicHeight() * scale / 2);
			setImageMatrix(matrix);
			placed = true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (!placed) {
				// Returning false lets touches pass on until the picture is placed.
				return false;
			}
			// The detector sees every event so it can recognise a pinch as it starts.
			scaleDetector.onTouchEvent(event);
			int index = event.getActionIndex();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// carry on from the finger that stays down
				int stay = index == 0 ? 1 : 0;
				lastX = event.getX(stay);
				lastY = event.getY(stay);
				break;
			case MotionEvent.ACTION_MOVE:
				// Only a single-finger drag outside a pinch moves the picture. The last point is
				// still updated in every case, so a switch from pinch to drag does not jump.
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					keepFrameCovered();
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			default:
				break;
			}
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float f = detector.getScaleFactor();
			// Scales about the point between the fingers so that spot stays under them.
			matrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
			keepFrameCovered();
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true lets the pinch begin.
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}

		private RectF imageRect() {
			Drawable d = getDrawable();
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(r);
			return r;
		}

		private void keepFrameCovered() {
			RectF r = imageRect();
			if (r.width() < frame.width() || r.height() < frame.height()) {
				// Grows about the frame's centre by the smallest factor that makes both sides
				// reach the frame. A picture 800 wide against a frame 864 wide gets s = 1.08.
				float s = Math.max(frame.width() / r.width(), frame.height() / r.height());
				matrix.postScale(s, s, frame.centerX(), frame.centerY());
				r = imageRect();
			}
			float dx = 0, dy = 0;
			// Once the picture is at least frame-sized, each axis can gap on one side only, and
			// this shift closes that gap.
			if (r.left > frame.left) {
				dx = frame.left - r.left;
			} else if (r.right < frame.right) {
				dx = frame.right - r.right;
			}
			if (r.top > frame.top) {
				dy = frame.top - r.top;
			} else if (r.bottom < frame.bottom) {
				dy = frame.bottom - r.bottom;
			}
			matrix.postTranslate(dx, dy);
			setImageMatrix(matrix);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (!placed) {
				return;
			}
			// The four bands around the frame darken everything outside it without covering the
			// frame itself.
			canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
			canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
			canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
			canvas.drawRect(frame, framePaint);
		}

		/** The square under the frame in picture pixels; the centre square if never laid out. */
		public Bitmap clip() {
			Drawable d = getDrawable();
			// setImageBitmap gives a BitmapDrawable, which is what this cast needs.
			Bitmap source = ((BitmapDrawable) d).getBitmap();
			int bw = source.getWidth();
			int bh = source.getHeight();
			RectF r;
			if (placed) {
				Matrix inverse = new Matrix();
				// The inverse takes the frame from view coordinates back to drawable units.
				matrix.invert(inverse);
				r = new RectF(frame);
				inverse.mapRect(r);
				// drawable units to bitmap pixels
				float fx = bw / (float) d.getIntrinsicWidth();
				float fy = bh / (float) d.getIntrinsicHeight();
				r.set(r.left * fx, r.top * fy, r.right * fx, r.bottom * fy);
			} else {
				// Without placement, the largest centred square of the bitmap is used.
				int side = Math.min(bw, bh);
				r = new RectF((bw - side) / 2, (bh - side) / 2, (bw + side) / 2, (bh + side) / 2);
			}
			int left = Math.max(0, Math.round(r.left));
			int top = Math.max(0, Math.round(r.top));
			// Uses the shorter side because rounding can leave the rectangle slightly off square,
			// and clamps to the bitmap edges so createBitmap stays in bounds.
			int side = Math.min(Math.round(Math.min(r.width(), r.height())), Math.min(bw - left, bh - top));
			// At least one pixel, since createBitmap rejects a zero width or height.
			return Bitmap.createBitmap(source, left, top, Math.max(side, 1), Math.max(side, 1));
		}
	}
}
