package com.pelvalor.android.weight.contacts;

/**
 * One phone-book contact: its display name and first phone number.
 */
public class ContactEntity {
	public String name;
	public String mobilePhone;
}
