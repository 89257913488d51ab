// Stand-in for AndroidEx's AsyncImageView: an ImageView whose setAsyncImage shows an "assets:/<name>"
// file of the app's assets at once, or loads an http(s) URL on a background thread and shows it on
// the main thread if the view still wants that image. A GIF shows its first frame.
package com.androidex.widget.asyncimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AsyncImageView extends ImageView {

	private static final String ASSETS = "assets:/";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The image last asked for; a URL load that ends after another was asked for is dropped. */
	private String wanted;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setAsyncImage(final String path) {
		wanted = path;
		setImageDrawable(null);
		if (path == null) {
			return;
		}
		if (path.startsWith(ASSETS)) {
			try {
				InputStream in = getContext().getAssets().open(path.substring(ASSETS.length()));
				try {
					setImageBitmap(BitmapFactory.decodeStream(in));
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// no such asset: the view stays empty
			}
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(path).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					// not loaded: the view stays empty
				}
				final Bitmap loaded = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null && path.equals(wanted)) {
							setImageBitmap(loaded);
						}
					}
				});
			}
		}).start();
	}
}
