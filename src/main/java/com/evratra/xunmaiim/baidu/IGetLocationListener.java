/*
 * Callback pair through which location requests report a BDLocation or a failure.
 */
package com.evratra.xunmaiim.baidu;

import com.baidu.location.BDLocation;

/**
 * 定位回调
 */
public interface IGetLocationListener {

	public void onSuccess(BDLocation location);
	
	public void onFail();
}
