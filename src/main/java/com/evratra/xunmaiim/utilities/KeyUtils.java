/*
 * Creates, stores and rotates a 16-digit decimal key, kept in preferences under "aeskey" with its
 * creation time in "oldTime", and pushes the active key into QYXApplication. getKey works
 * synchronously: it reuses a stored key younger than 10 days and otherwise generates one and saves
 * it through setKeyAndTime. setKey applies the same age test but sends a new key, along with the
 * old one, through LoginAndRegisterHandle.forwordKey. It saves the new key only when that call
 * reports 0 and passes the outcome to an ISetKeyListener.
 */
package com.evratra.xunmaiim.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.activity.login.LoginAndRegisterHandle;
import com.evratra.xunmaiim.utils.SharedPreferencesUtils;

import java.security.SecureRandom;
import java.util.Date;

public class KeyUtils
{
	private Context context;
	private QYXApplication qyxApplication = QYXApplication.getInstance();

	private LoginAndRegisterHandle loginAndRegisterHandle=new LoginAndRegisterHandle();

	public KeyUtils(Context context)
	{
		this.context = context;
	}

	public String getKey()
	{
		String aeskey = "";
		// Only whether the "config" file holds "oldTime" is checked here; the stored values are
		// then read through SharedPreferencesUtils.
		SharedPreferences this_settings = this.context.getSharedPreferences("config" , Context.MODE_PRIVATE);
		if (!this_settings.contains("oldTime"))
		{
			for (int i = 0; i < 16; i++)
			{
				// Each of the 16 digits comes from nextInt(10), giving 0 to 9, so the key is a
				// 16-character digit string with leading zeros kept.
				int date2 = new SecureRandom().nextInt(10);
				aeskey += String.valueOf(date2);
			}
			setKeyAndTime(aeskey);
			return aeskey;
		}
		int day = 0;
		if (SharedPreferencesUtils.getString(this.context , "aeskey" , null) == null
				|| SharedPreferencesUtils.getString(this.context , "aeskey" , null).equals("")
				|| SharedPreferencesUtils.getString(this.context , "oldTime" , null) == null
				|| SharedPreferencesUtils.getString(this.context , "oldTime" , null).equals(""))
		{
			for (int i = 0; i < 16; i++)
			{
				int date2 = new SecureRandom().nextInt(10);
				aeskey += String.valueOf(date2);
			}
			setKeyAndTime(aeskey);
			return aeskey;
		}
		try
		{

			Date date = new Date();
			String oldTime = SharedPreferencesUtils.getString(this.context , "oldTime" , null);
			// 86,400,000 ms per day fits in an int. Integer division truncates, so a key stored
			// 9.9 days ago gives day 9 and is reused, while 10.0 days gives 10 and is replaced.
			day = (int) ((date.getTime() - Long.parseLong(oldTime)) / (1000 * 24 * 60 * 60));
		}
		catch (Exception e)
		{
			// If oldTime does not parse, day stays 0 and the stored key is reused.
			e.printStackTrace();
		}
		if (day < 10)
		{
			aeskey = SharedPreferencesUtils.getString(this.context , "aeskey" , null);
			QYXApplication.setAesKey(aeskey);
		}
		else
		{

			for (int i = 0; i < 16; i++)
			{
				int date2 = new SecureRandom().nextInt(10);
				aeskey += String.valueOf(date2);
			}

			setKeyAndTime(aeskey);
			return aeskey;
		}
		return aeskey;
	}

	public void setKeyAndTime(String aeskey)
	{
		SharedPreferencesUtils.saveString(this.context , "aeskey" , aeskey);
		SharedPreferencesUtils.saveString(this.context , "oldTime" , String.valueOf(System.currentTimeMillis()));
		QYXApplication.setAesKey(aeskey);
	}

	/**
	 * The listener gets 0 synchronously when the stored key is still fresh; otherwise the result
	 * arrives later from forwordKey.
	 */
	public void setKey(final ISetKeyListener iKeyListener)
	{
		int day = 0;
		String oldkey = "";
		String aeskey = "";
		SharedPreferences this_settings = this.context.getSharedPreferences("config" , Context.MODE_PRIVATE);
		if (!this_settings.contains("oldTime"))
		{
			for (int i = 0; i < 16; i++)
			{
				int date2 = new SecureRandom().nextInt(10);
				aeskey += String.valueOf(date2);
			}
			forwordKey(aeskey , oldkey , iKeyListener);
			return;
		}
		if (SharedPreferencesUtils.getString(this.context , "oldTime" , null) == null
				|| SharedPreferencesUtils.getString(this.context , "oldTime" , null).equals("")
				|| SharedPreferencesUtils.getString(this.context , "aeskey" , null) == null
				|| SharedPreferencesUtils.getString(this.context , "aeskey" , null).equals(""))
		{
			for (int i = 0; i < 16; i++)
			{
				int date2 = new SecureRandom().nextInt(10);
				aeskey += String.valueOf(date2);
			}
			forwordKey(aeskey , oldkey , iKeyListener);
			return;
		}
		try
		{
			Date date = new Date();
			String oldTime = SharedPreferencesUtils.getString(this.context , "oldTime" , null);
			day = (int) ((date.getTime() - Long.parseLong(oldTime)) / (1000 * 24 * 60 * 60));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (day < 10)
		{
			QYXApplication.setAesKey(SharedPreferencesUtils.getString(this.context , "aeskey" , null));
			iKeyListener.onSetKeyResult(0);
		}
		else
		{
			for (int i = 0; i < 16; i++)
			{
				int date2 = new SecureRandom().nextInt(10);
				aeskey += String.valueOf(date2);
			}
			// The previous key is read before forwarding so the handler receives both old and new;
			// in the missing-key branches oldkey stays empty.
			oldkey = SharedPreferencesUtils.getString(this.context , "aeskey" , null);
			forwordKey(aeskey , oldkey , iKeyListener);
		}
	}

	public void forwordKey(final String aeskey , String oldkey , final ISetKeyListener iKeyListener)
	{
		// Preferences and the application key change only on result 0, so after a failure the old
		// key and timestamp remain and the next setKey tries again.
		loginAndRegisterHandle.forwordKey(aeskey , oldkey , new LoginAndRegisterHandle.IForwardKeyResultListener()
		{
			@Override
			public void onResult(int result)
			{
				if (result == 0)
				{
					SharedPreferencesUtils.saveString(KeyUtils.this.context , "aeskey" , aeskey);
					SharedPreferencesUtils.saveString(KeyUtils.this.context , "oldTime" , String.valueOf(System.currentTimeMillis()));
					QYXApplication.setAesKey(aeskey);
					iKeyListener.onSetKeyResult(0);
				}
				else
				{
					iKeyListener.onSetKeyResult(-1);
				}
			}
		});
	}

	public static abstract interface ISetKeyListener
	{
		public abstract void onSetKeyResult(int result);
	}
}
