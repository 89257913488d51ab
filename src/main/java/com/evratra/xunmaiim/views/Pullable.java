package com.evratra.xunmaiim.views;

/**
 * Lets a view report whether it can currently be pulled in each direction.
 */
public interface Pullable
{
	/**
	 * @return true if the view can be pulled down
	 */
	boolean canPullDown();

	/**
	 * @return true if the view can be pulled up
	 */
	boolean canPullUp();
	
}
