package com.pelvalor.android.callback.socket;

/**
 * socket 登录状态回调（200 成功，401 核验码过期）
 */
public interface ILoginSocketListener {
	void LoginStatus(int status);
}
