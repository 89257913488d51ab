/*
 * Results return through the argument, not a return value, so lookups may finish later.
 */
package com.pelvalor.android.callback.socket;

/**
 * 由外部获取 socket 的地址与端口，结果交给传入的回调
 */
public interface IGetIpAndPortListener {
	void getip(IGetSocketIpAndPortListener andPortListener);
}
