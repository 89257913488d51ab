/*
 * Callback that passes a selected ViewGif to its listener.
 */
package com.evratra.xunmaiim.utilities;

public abstract interface OnBuildInViewGifSelected
{
	public abstract void onGifSelected(ViewGif viewGif);
}
