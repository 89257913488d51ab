/*
 * Saves bitmaps as lossless PNG files on external storage, but only when that storage is mounted,
 * and decodes image files at a reduced sample size so they roughly fit a target width and height.
 * The two save overloads share one flow: build the target File, compress into a stream, delete the
 * file on any exception, then close the stream. Errors are printed and never thrown, so callers
 * get no signal of failure except a missing file or a null bitmap.
 */
package com.evratra.xunmaiim.activity.personl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public final class ImageTools {

	/**
	 * Writes the bitmap to the file photoName inside the directory path. With a null bitmap the
	 * file is still created, but it is left empty. If storage is not mounted, nothing is written
	 * at all.
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path,
			String photoName) {
		if (checkSDCardAvailable()) {
			File photoFile = new File(path, photoName);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (Exception e) {
				// Deleting here removes a partially written file, so a failed save does not leave
				// a truncated image behind.
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same as the three-argument overload, except that path is the full file path rather than a
	 * directory.
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path) {
		if (checkSDCardAvailable()) {
			File photoFile = new File(path);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (Exception e) {
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A read-only mount reports a different state string, so it returns false here and every save
	 * is skipped.
	 */
	public static boolean checkSDCardAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}


	/**
	 * Decodes in two passes. The first pass reads only the dimensions; the second decodes with a
	 * sample size taken from the larger ratio of actual size to target size. Returns null if
	 * decoding throws.
	 */
	public static final Bitmap convertToBitmap(String path, int w, int h) {
		Bitmap newBitmap = null;
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// 设置为ture只获取图片大小
			opts.inJustDecodeBounds = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// 返回为空
			BitmapFactory.decodeFile(path, opts);
			int width = opts.outWidth;
			int height = opts.outHeight;
			float scaleWidth = 0.f, scaleHeight = 0.f;
			// For example, a 4000x3000 image with a target of 800x600 gives ratios of 5.0 and 5.0,
			// so inSampleSize is 5. If both sides already fit, the scale stays 0, which the
			// decoder treats like 1 (full size).
			if (width > w || height > h) {
				// 缩放
				scaleWidth = ((float) width) / w;
				scaleHeight = ((float) height) / h;
			}
			opts.inJustDecodeBounds = false;
			float scale = Math.max(scaleWidth, scaleHeight);
			opts.inSampleSize = (int) scale;
			Bitmap decoded = BitmapFactory.decodeFile(path, opts);
			WeakReference<Bitmap> weak = new WeakReference<Bitmap>(
					decoded);
			// The source region covers the whole decoded image and no matrix is applied, so the
			// result keeps the decoded size.
			newBitmap = Bitmap.createBitmap(decoded, 0, 0, decoded
					.getWidth(), decoded.getHeight(), null, true);
			if (newBitmap != null) {
				bitmap = newBitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
