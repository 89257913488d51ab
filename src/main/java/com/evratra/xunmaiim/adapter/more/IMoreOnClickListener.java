/*
 * Callback that receives the moreType code of a tapped function button.
 */
package com.evratra.xunmaiim.adapter.more;

public interface IMoreOnClickListener {
	/**
	 * 功能点击回调
	 */
	public void onMoreClick(int type);
}
