package com.evratra.xunmaiim;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueueX;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.message.type.MsgContentType;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.Utils;
import com.evratra.xunmaiim.activity.PushServiceConn;
import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.contacts.UserDetailActivity;
import com.evratra.xunmaiim.activity.login.LoginAndRegisterHandle;
import com.evratra.xunmaiim.activity.personl.MyHomePageNewActivity;
import com.evratra.xunmaiim.baidu.BaiduLoacationUtil;
import com.evratra.xunmaiim.configuration.QYXIMConfiguration;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.invokeitems.contacts.GetUserDetailInvokeItem;
import com.evratra.xunmaiim.utilities.QyxEmoji;
import com.evratra.xunmaiim.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The app's Application. The libraries' getInstance()/getAppContext() all return this one, and
 * the logged-in account lives in QuaviViaApplication's statics (getCustId, getAccessToken,
 * getAesKey) for app and libraries alike.
 *
 * The login is also kept in the prefs file "config" (SharedPreferencesUtils), so that a later
 * start finds it: "custid" and "token" (written by setCustId/setAccessToken, which the login and
 * register items call), "aeskey" (KeyUtils), "mobile_phone" (last login account), "is_logout"
 * (set by PushServiceConn: false by startConn, true by stopChatService) and "first_time".
 * onCreate publishes the saved custid, token and key again.
 */
public class QYXApplication extends QuaviViaApplication {

	private static QYXApplication instance;

	/**
	 * 当前账号的配置（prefs "config_&lt;custid&gt;"），登录新账号时重建
	 */
	public static QYXIMConfiguration config;

	/**
	 * 是否有网络，由 CONNECTIVITY_ACTION 更新
	 */
	public static boolean is_have_network = false;

	/**
	 * 聊天列表需要重新加载（TabMenuActivity 在显示时读取并清除）
	 */
	public static boolean IS_REFRESH_TOP_MSG = false;

	/**
	 * 通知栏消息条数
	 */
	public static int notification_sum = 0;

	public static boolean IS_SHOW_NEW_FRIENDS = false;

	public static boolean IS_CHECK_CUST_STATUS = false;

	/**
	 * 当前页面（ShareData.setCurPage）
	 */
	public enum PAGE {
		PAGE_NULL, PAGE_TALK, PAGE_TALK_DETAIL, PAGE_LOCKE_SCREEN
	}

	private static boolean new_version = false;

	private static final String KEY_CUST_ID = "custid";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_AES_KEY = "aeskey";
	private static final String KEY_MOBILE_PHONE = "mobile_phone";
	private static final String KEY_IS_LOGOUT = "is_logout";
	private static final String KEY_FIRST_TIME = "first_time";

	private static Handler mainHandler;

	/**
	 * Chat ids whose user info is being fetched by updateUserInfo.
	 */
	private static final HashSet<String> updatingUsers = new HashSet<String>();

	private final List<Activity> activityList = new ArrayList<Activity>();

	private TabMenuActivity mainActivity;

	private RequestQueue mRequestQueue;

	public static QYXApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mainHandler = new Handler(Looper.getMainLooper());

		QuaviViaApplication.setCustId(SharedPreferencesUtils.getString(this, KEY_CUST_ID, null));
		QuaviViaApplication.setAccessToken(SharedPreferencesUtils.getString(this, KEY_TOKEN, null));
		QuaviViaApplication.setAesKey(SharedPreferencesUtils.getString(this, KEY_AES_KEY, null));
		config = new QYXIMConfiguration(getCustId());
		// the app's folder on external storage, where the recorder writes its file
		new File(config.root_path).mkdirs();

		QyxEmoji emoji = new QyxEmoji();
		_texts = emoji._texts;
		_resourceId = emoji._resourceId;

		HttpRequestAsyncTaskQueue.getInstance().SetHttpTextTaskExecutor(null);
		HttpRequestAsyncTaskQueue.getInstance().SetHttpUploadTaskExecutor(null);
		HttpRequestAsyncTaskQueue.getInstance().SetTaskStreamExecutor(null);
		HttpRequestAsyncTaskQueueX.getInstance().SetHttpTextTaskExecutor(null);
		HttpRequestAsyncTaskQueueX.getInstance().SetHttpUploadTaskExecutor(null);
		HttpRequestAsyncTaskQueueX.getInstance().SetTaskStreamExecutor(null);

		is_have_network = Utils.isNetworkConnected(this);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				is_have_network = Utils.isNetworkConnected(context);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Stores the logged-in account's cust id (kept for the next start) and opens its
	 * configuration.
	 */
	public static void setCustId(String cust_id) {
		QuaviViaApplication.setCustId(cust_id);
		SharedPreferencesUtils.saveString(getAppContext(), KEY_CUST_ID, cust_id);
		config = new QYXIMConfiguration(cust_id);
	}

	/**
	 * Stores the logged-in account's token (kept for the next start).
	 */
	public static void setAccessToken(String token) {
		QuaviViaApplication.setAccessToken(token);
		SharedPreferencesUtils.saveString(getAppContext(), KEY_TOKEN, token);
	}

	/**
	 * Toast on the main thread; callable from any thread.
	 */
	public static void showToast(final String text) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getAppContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(int resId) {
		showToast(getAppContext().getResources().getString(resId));
	}

	/**
	 * Registers a receiver for the app's own broadcasts, not exported to other apps where the
	 * system offers that (Android 13 on). From Android 14 an app that targets it must say so.
	 */
	public static void registerPrivateReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * The preview text of a message category in lists and notifications. "" means the message's
	 * own content is shown (text and the system notices, whose content is readable).
	 */
	public static String GetMsgContentTypeName(int category) {
		switch (category) {
		case MsgContentType.PIC:
			return getAppContext().getResources().getString(R.string.last_image_message);
		case MsgContentType.GIF:
			return getAppContext().getResources().getString(R.string.last_gif_message);
		case MsgContentType.AUDIO:
			return getAppContext().getResources().getString(R.string.last_record_message);
		case MsgContentType.VIDEO:
			return getAppContext().getResources().getString(R.string.last_audio_message);
		case MsgContentType.FILE:
			return getAppContext().getResources().getString(R.string.last_file_message);
		case MsgContentType.GIF_EXP:
			return getAppContext().getResources().getString(R.string.last_gif_exp_message);
		case MsgContentType.LOCATION:
			return getAppContext().getResources().getString(R.string.last_location_message);
		case MsgContentType.BUSINESS_CRAD:
			return "[名片]";
		case MsgContentType.RED:
			return "[红包]";
		case MsgContentType.REQUEST_VIDEO_CHAT:
			return getAppContext().getResources().getString(R.string.last_video_chat);
		case MsgContentType.SHARE_URL:
		case 88:
			return "[链接]";
		default:
			return "";
		}
	}

	/**
	 * A one-to-one chat still named like the user (its name was never known): fetch the peer's
	 * info and rename the chat (remark, else nickname), then let the lists reload.
	 */
	public static void updateUserInfo(final String chatId) {
		synchronized (updatingUsers) {
			if (!updatingUsers.add(chatId)) {
				return;
			}
		}
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(new GetUserDetailInvokeItem(chatId)).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean is_from_cache, String msg) {
						synchronized (updatingUsers) {
							updatingUsers.remove(chatId);
						}
					}

					@Override
					public void OnSuccess(HttpInvokeItem invokeItem, boolean is_from_cache,
							String cache_file_path) {
						synchronized (updatingUsers) {
							updatingUsers.remove(chatId);
						}
						GetUserDetailInvokeItem.GetUserDetailInvokeItemResult result = ((GetUserDetailInvokeItem) invokeItem).getOutput();
						if (result == null || result.status != 0 || result.user == null) {
							return;
						}
						QYXUserEntity user = result.user;
						String name = TextUtils.isEmpty(user.remarkname) ? user.nickname : user.remarkname;
						if (TextUtils.isEmpty(name) || name.equals(config.getUserName())) {
							return;
						}
						new TopListMsgManager().updateName(Long.valueOf(chatId), name, 1);
						IS_REFRESH_TOP_MSG = true;
						getAppContext().sendBroadcast(new Intent(BroadcastAction.ACTION_REFRESH_FRIEND_NAME));
					}
				});
	}

	/**
	 * 上次登录的账号
	 */
	public static String getUserMobilePhone() {
		return SharedPreferencesUtils.getString(getAppContext(), KEY_MOBILE_PHONE, "");
	}

	public static void setUserMobilePhone(String mobile_phone) {
		SharedPreferencesUtils.saveString(getAppContext(), KEY_MOBILE_PHONE, mobile_phone);
	}

	/**
	 * true after a logout (and before any login): the start then goes to the login screen.
	 */
	public static boolean getIsLogoutConfig() {
		return SharedPreferencesUtils.getBoolean(getAppContext(), KEY_IS_LOGOUT, true);
	}

	public static void setIsLogoutConfig(boolean is_logout) {
		SharedPreferencesUtils.saveBoolean(getAppContext(), KEY_IS_LOGOUT, is_logout);
	}

	/**
	 * true until the welcome pages have been shown once
	 */
	public static boolean getFirstTime() {
		return SharedPreferencesUtils.getBoolean(getAppContext(), KEY_FIRST_TIME, true);
	}

	public static void setFirstTime() {
		SharedPreferencesUtils.saveBoolean(getAppContext(), KEY_FIRST_TIME, false);
	}

	/**
	 * Whether the last version check (db.UpdateManager) found a newer version.
	 */
	public static boolean getNewVersion() {
		return new_version;
	}

	public static void setNewVersion(boolean has_new_version) {
		new_version = has_new_version;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Finishes every registered screen.
	 */
	public void ClearAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}

	/**
	 * 广播 action 的前缀
	 */
	public String getAppPackageName() {
		return getPackageName();
	}

	/**
	 * Registers this device for pushes for the logged-in account (Chat/Chat/regDeviceNo); the
	 * device number is the ANDROID_ID.
	 */
	public void regDeviceNo() {
		String deviceNo = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		new LoginAndRegisterHandle().startPush(true, deviceNo, null);
	}

	/**
	 * Hands the message to the chat service; at_content is the comma list of @ cust ids.
	 */
	public void sendMessage(QyxMsg qyxMsg, String at_content) {
		PushServiceConn.getInstance(this).sendMessage(qyxMsg, at_content);
	}

	/**
	 * The running main screen, or null.
	 */
	public TabMenuActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(TabMenuActivity activity) {
		mainActivity = activity;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		mRequestQueue.add(request);
	}

	public BaiduLoacationUtil GetBaiduLoacationUtil() {
		return BaiduLoacationUtil.getInstance(this);
	}

	/**
	 * The page of a person: the user's own home page, or another's detail page.
	 */
	public Intent getOpenCustDetailPageIntent(long cust_id) {
		if (String.valueOf(cust_id).equals(getCustId())) {
			return new Intent(this, MyHomePageNewActivity.class);
		}
		Intent intent = new Intent(this, UserDetailActivity.class);
		intent.putExtra("cust_id", String.valueOf(cust_id));
		return intent;
	}
}
