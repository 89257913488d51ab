/*
 * Integer codes for favorite kinds: text 1, image 2, web page 3.
 */
package com.evratra.xunmaiim.activity.mycollect;

public class CollectType {
	
	public final static int TEXT = 1;
	
	public final static int IMAGE = 2;
	
	public final static int WEBPAGE = 3;

}
