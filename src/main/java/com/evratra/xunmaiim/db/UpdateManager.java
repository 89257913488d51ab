/*
 * Fetches the latest version record through the shared HTTP task queue and compares its
 * versioncode with the installed versionCode. The result is stored through
 * QYXApplication.setNewVersion. When the server's code is higher, a dialog offers the url in the
 * browser. type only controls the toasts; the flag and the dialog follow the comparison either
 * way.
 */
package com.evratra.xunmaiim.db;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.widget.MyDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新检查：GET Communal/Communal/version?_token=&_custid= answers {status, msg,
 * data{versioncode, versionname, url, content}}. A versioncode above the app's own versionCode is
 * a new version: QYXApplication.getNewVersion() turns true (the Settings "new" dot) and a dialog
 * offers the download url in the browser.
 */
public class UpdateManager {

	private Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * @param type 1: the user asked, so "already the newest" is said too
	 */
	public void checkUpdate(final int type) {
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(new VersionInvokeItem()).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean is_from_cache, String msg) {
						if (type == 1) {
							QYXApplication.showToast(msg);
						}
					}

					@Override
					public void OnSuccess(HttpInvokeItem invokeItem, boolean is_from_cache,
							String cache_file_path) {
						VersionInvokeItem.VersionResult result = ((VersionInvokeItem) invokeItem).getOutput();
						// result is null when the body was not JSON, because DeserializeResult
						// returns null then. A non-zero status also ends the check here.
						if (result == null || result.status != 0) {
							if (type == 1 && result != null && !TextUtils.isEmpty(result.msg)) {
								QYXApplication.showToast(result.msg);
							}
							return;
						}
						// For example, server 12 against installed 11 counts as new, while 11
						// against 11 does not. When getVersionCode falls back to 0, any positive
						// versioncode counts as new.
						if (result.versioncode > getVersionCode()) {
							QYXApplication.setNewVersion(true);
							showUpdateDialog(result);
						} else {
							// Clearing the flag here also removes an earlier "new" mark once the
							// app is up to date.
							QYXApplication.setNewVersion(false);
							if (type == 1) {
								QYXApplication.showToast("当前已是最新版本");
							}
						}
					}
				});
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private void showUpdateDialog(final VersionInvokeItem.VersionResult result) {
		MyDialog.Builder builder = new MyDialog.Builder(mContext);
		builder.setTitle("发现新版本 " + result.versionname);
		builder.setMessage(result.content);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// With an empty url, the button only closes the dialog.
				if (!TextUtils.isEmpty(result.url)) {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.url)));
				}
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Builds the version request URL with the cust id and token, and parses the reply into
	 * VersionResult.
	 */
	private static class VersionInvokeItem extends HttpInvokeItem {

		VersionInvokeItem() {
			SetUrl(APIConfiguration.getBaseUrl() + "Communal/Communal/version?"
					+ APIConfiguration.getCustIdAndToken());
		}

		VersionResult getOutput() {
			return (VersionResult) GetResultObject();
		}

		@Override
		protected Object DeserializeResult(String responseBody) {
			VersionResult result = new VersionResult();
			try {
				JSONObject json = new JSONObject(responseBody);
				// optInt gives 0 when status is missing, and 0 is the value checkUpdate treats as
				// success.
				result.status = json.optInt("status");
				result.msg = json.optString("msg");
				JSONObject data = json.optJSONObject("data");
				// Without data, versioncode stays 0, which is never above the installed
				// versionCode.
				if (data != null) {
					result.versioncode = data.optInt("versioncode");
					result.versionname = data.optString("versionname");
					result.url = data.optString("url");
					result.content = data.optString("content");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return result;
		}

		static class VersionResult {
			int status;
			String msg;
			int versioncode;
			String versionname;
			String url;
			String content;
		}
	}
}
