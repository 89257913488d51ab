/*
 * Maps a user-profile JSON object onto QYXUserEntity, setting only the keys that are present. When
 * the profile belongs to the logged-in user, it also writes the signature into the app config. In
 * that case it also refreshes the dynamic background: it clears the cached image at the download
 * path and stores that path. The array form applies the same steps to each element in order.
 */
package com.evratra.xunmaiim.serializations;

import com.quavivia.android.http.cache.HttpStreamCache;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.QYXUserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QYXUserSerializer {

	public static QYXUserEntity deserializeUser(JSONObject json) {

		QYXUserEntity user = new QYXUserEntity();
		// Each has() check leaves the entity's existing value in place when a key is absent,
		// instead of overwriting it with "" or 0.
		if (json.has("custid"))
			user.custid = json.optString("custid");
		if (json.has("nickname"))
			user.nickname = json.optString("nickname");
		if (json.has("email"))
			user.email = json.optString("email");
		if (json.has("_nickname"))
			user.remarkname = json.optString("_nickname");
		if (json.has("realname"))
			user.realname = json.optString("realname");
		if (json.has("pinyinname"))
			user.pinyinname = json.optString("pinyinname");
		if (json.has("birthday"))
			user.birthday = json.optString("birthday");
		if (json.has("sex"))
			user.sex = json.optInt("sex");
		if (json.has("mobile"))
			user.mobile = json.optString("mobile");
		if (json.has("area"))
			user.area = json.optString("area");
		if (json.has("idenum"))
			user.idenum = json.optString("idenum");
		if (json.has("signature"))
			user.signature = json.optString("signature");
		if (json.has("status"))
			user.status = json.optInt("status");
		if (json.has("age"))
			user.age = json.optInt("age");
		if (json.has("company"))
			user.company = json.optString("company");
		if (json.has("_isworkmate"))
			user._isworkmate = json.optInt("_isworkmate");
		if (json.has("department"))
			user.department = json.optString("department");
		if (json.has("awards"))
			user.awards = json.optInt("awards");
		if (json.has("position"))
			user.position = json.optString("position");
		// "glorious" is kept as a raw JSONArray. optJSONArray gives null if the value is present
		// but is not an array.
		if (json.has("glorious"))
			user.glorious = json.optJSONArray("glorious");
		if (json.has("_isfriend"))
			user.is_friend = json.optInt("_isfriend");
		if (json.has("_memo"))
			user.remarkMemo = json.optString("_memo");
		if (json.has("_phonenumber"))
			user.remarkPhonenumber = json.optString("_phonenumber");

		if (json.has("wechat"))
			user.wechat = json.optString("wechat");

		if (json.has("description"))
			user.description = json.optString("description");

		if (json.has("avatar"))
			user.avatar = json.optString("avatar");
		if (json.has("custBlance")) {
			user.custBlance = json.optString("custBlance");
		}
		if (json.has("tagName")) {
			user.tagName = json.optString("tagName");
		}

		// equals is called on user.custid, so custid must already be set at this point, normally
		// by the "custid" key. The config side effects run only for the current user's own
		// profile.
		if (user.custid.equals(QYXApplication.getCustId())) {

			// The signature is written even when the JSON had no "signature" key. In that case the
			// entity's own value is saved.
			QYXApplication.config.setUserSignature(user.signature);

			if (json.has("dynamicsetting")) {
				JSONObject dynamicBgJsonObject = json.optJSONObject("dynamicsetting");
				if (dynamicBgJsonObject != null) {
					// Both the file id and the hash are needed to build the download path. If
					// either is missing, the background stays as it was.
					if (dynamicBgJsonObject.has("bgfilehash") && dynamicBgJsonObject.has("bgfileid")) {
						String fileid = dynamicBgJsonObject.optString("bgfileid");
						String filehash = dynamicBgJsonObject.optString("bgfilehash");
						// The cached bitmap for the path is cleared before the path is stored.
						// Otherwise a cached image at that path could still be shown for the new
						// background.
						HttpStreamCache.getInstance().ClearCacheBitmap(APIConfiguration.getFileDownloadPath(fileid, filehash));
						QYXApplication.config.setDynamicBg(APIConfiguration.getFileDownloadPath(fileid, filehash));
					}
				}
			}
		}

		return user;
	}

	/**
	 * Each element must be a JSON object. A null from optJSONObject would reach deserializeUser.
	 */
	public static ArrayList<QYXUserEntity> deserializeUsers(JSONArray json) {
		ArrayList<QYXUserEntity> users = new ArrayList<QYXUserEntity>();
		for (int i = 0; i < json.length(); i++) {
			users.add(deserializeUser(json.optJSONObject(i)));
		}
		return users;
	}
}
