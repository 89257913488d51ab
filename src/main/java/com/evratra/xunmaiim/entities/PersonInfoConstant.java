/*
 * Short codes that say which personal-profile field an update targets. The fields run from name
 * through tag, numbered 1 to 12.
 */
package com.evratra.xunmaiim.entities;

public class PersonInfoConstant {
	/**
	 * -1 means no field is updated. It lies outside the 1 to 12 range, so it cannot collide with a
	 * real field code.
	 */
	public static final short updateNothing = -1;
	public static final short updateName = 1;
	public static final short updateEmail = 2;
	public static final short updateSex = 3;
	public static final short updateArea = 4;
	public static final short updateSignature = 5;
	public static final short updateAge = 6;
	public static final short updatePrize = 7;
	public static final short updatePosition = 8;
	public static final short updateDepartment = 9;
	public static final short updateHonor = 10;
	public static final short updateWechat = 11;
	public static final short updateTag = 12;


}
