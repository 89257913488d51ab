package com.evratra.xunmaiim.activity.dynamic;

/**
 * 
 * @description 类型常量
 */
public class CollectType {
	/** 文本 **/
	public static final int TEXT = 1;
	/** 图片 **/
	public static final int IMAGE = 2;
	/** 网页 **/
	public static final int WEBPAGE = 3;
}
