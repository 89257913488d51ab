/*
 * Reads device data through Android system services: the contact list with names and phone
 * numbers, and the SIM card state as a small integer code. Getcontacts walks the Contacts provider
 * sorted by display name. For each contact that reports a phone, it runs a second query for that
 * contact's phone rows. readSIMCard maps the TelephonyManager state to the codes listed in its
 * javadoc.
 */
package com.pelvalor.android.weight.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class GetContact {
	
	
	@SuppressWarnings("finally")
	public ArrayList<ContactEntity> Getcontacts(Context mContext){
		ArrayList<ContactEntity> contacts =null;
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,  null, null, "display_name COLLATE LOCALIZED ASC");
			if(cursor==null){
				return null;
			}
			if(cursor.moveToFirst()){
				contacts = new ArrayList<ContactEntity>();
			}else{
				return null;
			}
			
				int idColumn =	cursor.getColumnIndex(ContactsContract.Contacts._ID); 
				int displayNameColumn =cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				do{
					ContactEntity contactEntity = new ContactEntity();
					String contactId = cursor.getString(idColumn); 
					String disPlayname = cursor.getString(displayNameColumn);
					int phoneCount =
		                     cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					contactEntity.name=disPlayname;
					if(phoneCount > 0){
						// Selects phone rows whose CONTACT_ID equals this contact's id; the
						// condition is built by string concatenation.
						Cursor phones = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
						if(phones.moveToNext()){
							  String phoneNumber = phones.getString(
					        		         phones.getColumnIndex(
					        		         ContactsContract.CommonDataKinds.Phone.NUMBER));
							  contactEntity.mobilePhone=phoneNumber;
						}
						if(phones!=null)phones.close();
					}
					contacts.add(contactEntity);
				  }while(cursor.moveToNext());
				// Closes the cursor on the normal path. The finally block checks isClosed, so the
				// cursor is not closed twice.
				if(cursor!=null)cursor.close();
		} catch (Exception e) {
			
		}finally{
			// Returning from finally discards any exception. If the exception came before the list
			// was created, null is returned.
			if(cursor!=null && !cursor.isClosed())cursor.close();
			// on an exception the contacts read so far are returned
			return contacts;
		}
	}
	
	/**
	 * 
	 * @param mContext
	 * 0:未知状态
       1:SIM卡不存在
       2:需要PIN码
       3:网络被锁定
       4:需要PUK码
       5:SIM卡可用
	 */
	public int readSIMCard(Context mContext) {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Stays 0 for any state the switch does not list, which is the same code as
		// SIM_STATE_UNKNOWN.
		int type = 0;
		StringBuffer sb = new StringBuffer();
		switch (tm.getSimState()) { // getSimState()取得sim的状态 有下面6种状态
		case TelephonyManager.SIM_STATE_ABSENT:
			sb.append("无卡");
			type = 1;
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			type = 3;
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			type = 2;
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			type = 4;
			break;
		case TelephonyManager.SIM_STATE_READY:
			type = 5;
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			type = 0;
			break;
		}
		
		return type;
	}
}
