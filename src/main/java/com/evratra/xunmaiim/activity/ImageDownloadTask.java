package com.evratra.xunmaiim.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.alvotor.ui.MaskImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one picture in the background and shows it in an image view. Started with
 * execute(url, imageView); the picture is decoded at the largest power-of-two reduction that is
 * still no smaller than the display size set beforehand. A failed download leaves the view
 * unchanged.
 */
public class ImageDownloadTask extends AsyncTask<Object, Object, Bitmap> {
	private int displayWidth;
	private int displayHeight;
	private MaskImageView imageView;

	public void setDisplayWidth(int width) {
		this.displayWidth = width;
	}

	public void setDisplayHeight(int height) {
		this.displayHeight = height;
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		String url = (String) params[0];
		imageView = (MaskImageView) params[1];
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			byte[] data = out.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sampleSize = 1;
			while ((displayWidth > 0 || displayHeight > 0)
					&& (displayWidth <= 0 || options.outWidth / (sampleSize * 2) >= displayWidth)
					&& (displayHeight <= 0 || options.outHeight / (sampleSize * 2) >= displayHeight)) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null && imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
