/*
 * Wraps the app's default SharedPreferences with static typed getters and setters. The preferences
 * object and a single shared editor are created lazily by whichever accessor runs first and then
 * reused by all. Each put stores one value and commits it at once, writing synchronously on the
 * calling thread.
 */
package cn.melnodex.child.story.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.melnodex.child.story.App;

public class PreferenceUtil {

	private static SharedPreferences sharedPrefs = null;
	private static SharedPreferences.Editor prefsEditor = null;
	/**
	 * Read when the class is first initialised, so App.getInstance() must already be set by then.
	 */
	private static Context context = App.getInstance();
	
	public static int getInt(String key,int defaultValue) {
		if (sharedPrefs == null) {
			sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return sharedPrefs.getInt(key, defaultValue);
	}
	
	public static String getString(String key) {
		// Returns null when the key is absent.
		return getStringWithDefault(key,null);
	}
	
	public static String getStringWithDefault(String key,String defaultValue) {
		if (sharedPrefs == null) {
			sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return sharedPrefs.getString(key,defaultValue);
	}
	 
	public static boolean getBoolean(String key,boolean defaultValue) {
		if (sharedPrefs == null) {
			sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return sharedPrefs.getBoolean(key, defaultValue);
	}
	
	public static void putInt(String key,int value) {
		if (sharedPrefs == null) {
			sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		// One editor instance is reused for every put, so consecutive writes share it.
		if (prefsEditor == null) {
			prefsEditor = sharedPrefs.edit();
		}
		prefsEditor.putInt(key, value);
		// The boolean result of commit is ignored, so a failed write goes unreported.
		prefsEditor.commit();
	}
	
	
	public  static void putString(String key,String value) {
		if (sharedPrefs == null) {
			sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		if (prefsEditor == null) {
			prefsEditor = sharedPrefs.edit();
		}
		prefsEditor.putString(key, value);
		prefsEditor.commit();
	}
	
	public  static void putBoolean(String key,boolean value) {
		if (sharedPrefs == null) {
			sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		if (prefsEditor == null) {
			prefsEditor = sharedPrefs.edit();
		}
		prefsEditor.putBoolean(key, value);
		prefsEditor.commit();
	}
}
