// Stand-in for ShareSDK's OnekeyShare: show() hands the title, text, link and image file on to an
// ACTION_SEND chooser (the image only when its file exists).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class OnekeyShare {

	private String title;
	private String text;
	private String url;
	private String imagePath;

	/** The chooser always asks, so silent sharing has no effect. */
	public void setSilent(boolean silent) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		String body = text;
		if (!TextUtils.isEmpty(url)) {
			body = TextUtils.isEmpty(body) ? url : body + "\n" + url;
		}
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		if (body != null) {
			send.putExtra(Intent.EXTRA_TEXT, body);
		}
		if (imagePath != null && new File(imagePath).isFile()) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			send.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
