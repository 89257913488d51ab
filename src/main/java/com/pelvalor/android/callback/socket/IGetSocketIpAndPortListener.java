package com.pelvalor.android.callback.socket;

/**
 * socket 地址与端口结果；ip 为空或 port 为 0 表示获取失败
 */
public interface IGetSocketIpAndPortListener {
	void onGetSocketIpAndPort(String ip, int port);
}
