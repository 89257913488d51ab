/*
 * Helpers for chat and feed image display: load a local image file into a Bitmap, read its EXIF
 * rotation, rotate it upright, and fit the picture's pixel size into a box derived from the screen
 * size. The degree from readBitmapDegree is meant to be passed straight to rotateBitmap. The two
 * sizing methods share one pattern and differ only in the box fractions and an aspect-ratio cap.
 * The sizing methods cast the Context to Activity, so passing any other Context throws
 * ClassCastException.
 */
package com.pelvalor.android.weight.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileInputStream;
import java.io.IOException;

public class QyxWeightImageUtils {

	/**
	 * 根据本地地址获取Bitmap
	 */
	public static Bitmap getBitmapByPath(String filePath) {
		Bitmap mBitmap = null;
		if (filePath != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			opts.inJustDecodeBounds = false;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inDither = false;
			opts.inPurgeable = true;
			FileInputStream is = null;
			try {
				is = new FileInputStream(filePath);
				mBitmap = BitmapFactory
						.decodeFileDescriptor(is.getFD(), null, opts);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return mBitmap;
	}

	/**
	 * 获取图片角度
	 */
	public static int readBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照指定的角度进行旋转
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		return resizedBitmap;

	}
	
	/**
	 * Fits a picture into a box a third of the screen wide and a quarter high, keeping the aspect
	 * ratio. With a 1080x1920 screen the box is 360x480, and a 720x400 picture becomes 360x200 (rs
	 * = 2).
	 */
	public static int[] getImageWidthAndHeightToTalk(Context mContext,int pic_width,int pic_height){
		int[] w_h = new int[2];
		int w = 0;
		int h = 0;
		int screeWidth = QyxWeightDensityUtils.getScreenWidth((Activity) mContext)/3;
		int screeHeight = QyxWeightDensityUtils.getScreenHeight((Activity) mContext)/4;
		if (pic_width == pic_height) {
			w = screeWidth;
			h = screeWidth;
		} else if (pic_width > pic_height && pic_width >= screeWidth) {
			w = screeWidth;
			float rs = (float) pic_width / (float) screeWidth;
			h = (int) (pic_height / rs);
		} else if (pic_height > pic_width && pic_height > screeHeight) {
			// Integer division, so a width of 0 throws ArithmeticException here. A 300x3000
			// picture (ratio 10) gets h = 480 and w = 300 / 8 = 37, which caps how thin very tall
			// pictures become.
			if (pic_height / pic_width > 8) {
				h = screeHeight;
				float rs = (float) pic_height / (float) screeHeight;
				w = (int) (pic_width / 8.0F);
			} else {
				h = screeHeight;
				float rs = (float) pic_height / (float) screeHeight;
				w = (int) (pic_width / rs);
			}
		} else {
			w = pic_width;
			h = pic_height;
		}
		w_h[0] = w;
		w_h[1] = h;
		return w_h;
	
	}
	
	
	/**
	 * 根据图片大小确定图片的宽高
	 */
	public static int[] getImageWidthAndHeightToDynamic(Context mContext,int pic_width,int pic_height){
		int w = 0;int h= 0;
		int[] w_h = new int[2];
		int screeWidth = QyxWeightDensityUtils.getScreenWidth((Activity) mContext)/2;
		int screeHeight = QyxWeightDensityUtils.getScreenHeight((Activity) mContext)/3;
		if (pic_width == pic_height) {
			w = screeWidth;
			h = screeWidth;
		} else if (pic_width > pic_height && pic_width >= screeWidth) {
			w = screeWidth;
			float rs = (float) pic_width / (float) screeWidth;
			h = (int) (pic_height / rs);
		} else if (pic_height > pic_width && pic_height > screeHeight) {
			h = screeHeight;
			float rs = (float) pic_height / (float) screeHeight;
			w = (int) (pic_width / rs);
		} else {
			w = pic_width;
			h = pic_height;
		}
		w_h[0] = w;
		w_h[1] = h;
		return w_h;
	
	}
}
