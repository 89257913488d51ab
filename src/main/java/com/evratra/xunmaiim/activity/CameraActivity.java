/*
 * onCreate picks the target file and launches the camera only on a fresh start;
 * onSaveInstanceState keeps that path, so a recreated activity skips the launch and can still find
 * the shot. onActivityResult checks that the file holds data. It then writes any resized copies
 * next to the file and finishes with the chosen path as its result. Every exit path ends in
 * finish, so the activity never stays on screen.
 */
package com.evratra.xunmaiim.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.pelvalor.android.utilities.FileUtils;
import com.quavivia.android.http.common.ImageUtil;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.entities.ImageSize;

import java.io.File;
import java.util.ArrayList;

/**
 * 拍照：交给系统相机（ACTION_IMAGE_CAPTURE，EXTRA_OUTPUT 为相册目录下的文件），再按传入的 "size"
 * （ArrayList&lt;ImageSize&gt;）逐个缩放保存为 "时间+后缀.jpg"。后缀为 "" 的那张（没有则最后一张）
 * 以 "big_pic_filename" 返回；没有 "size" 时返回原图路径。取消或失败返回 RESULT_CANCELED。
 * 相机经 FileProvider（authority 为 包名.fileprovider，路径见 res/xml/file_paths.xml）写入。
 */
public class CameraActivity extends Activity {

	private static final int REQUEST_CAPTURE = 1;

	private FileUtils fileUtils = new FileUtils("QuaviVia");
	private ArrayList<ImageSize> sizes;
	private String capturePath;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		// Read again on every creation, including recreation, because the list is not put into the
		// saved instance state.
		sizes = (ArrayList<ImageSize>) getIntent().getSerializableExtra("size");
		// Recreated while the camera was open: the shot is still on its way to capturePath.
		if (savedInstanceState != null) {
			capturePath = savedInstanceState.getString("capture_path");
			return;
		}
		// The millisecond timestamp keeps successive shots apart. onActivityResult later strips
		// the IMG_ prefix and the .jpg extension to reuse it in the names of the resized copies.
		File file = new File(fileUtils.getAlbumDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
		capturePath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivityForResult(intent, REQUEST_CAPTURE);
		} catch (ActivityNotFoundException e) {
			// No app handles the capture intent, so the activity closes without setting a result
			// and the caller sees RESULT_CANCELED.
			QYXApplication.showToast("未找到相机");
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("capture_path", capturePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAPTURE) {
			return;
		}
		File shot = capturePath == null ? null : new File(capturePath);
		// A missing file also reports length 0, so a camera that returns OK without writing
		// anything still counts as cancelled.
		if (resultCode != RESULT_OK || shot == null || shot.length() == 0) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		String result = capturePath;
		if (sizes != null && !sizes.isEmpty()) {
			String name = shot.getName().substring("IMG_".length(), shot.getName().length() - ".jpg".length());
			String main = null;
			String last = null;
			for (ImageSize size : sizes) {
				String suffix = size.getSuffix() == null ? "" : size.getSuffix();
				String dst = new File(shot.getParentFile(), name + suffix + ".jpg").getAbsolutePath();
				// A null return counts as failure: one failed size drops every path gathered so
				// far, and result becomes null below.
				if (ImageUtil.CompressImageAndSave(capturePath, dst, 0, size.getWidth(), size.getHeight()) == null) {
					main = null;
					last = null;
					break;
				}
				last = dst;
				if (suffix.length() == 0 && main == null) {
					main = dst;
				}
			}
			// The first size with an empty or null suffix wins. Example: suffixes _s, "", _m for
			// IMG_123.jpg give 123.jpg; suffixes _s, _m give the last one, 123_m.jpg.
			result = main != null ? main : last;
		}
		if (result == null) {
			QYXApplication.showToast("图片保存失败");
			setResult(RESULT_CANCELED);
		} else {
			Intent intent = new Intent();
			intent.putExtra("big_pic_filename", result);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
