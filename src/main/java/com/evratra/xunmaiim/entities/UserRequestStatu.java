/*
 * String status values for a user request. "created" is lowercase while the others are
 * capitalized, so case-sensitive equals checks must use these constants as written.
 */
package com.evratra.xunmaiim.entities;

public class UserRequestStatu {
	
	public static final String CREATED = "created";
	public static final String ACCEPTED = "Accepted";
	public static final String IGNORED = "Ignored";
	public static final String REJECTED = "Rejected";

}
