/*
 * Typed reads and writes on the app's default SharedPreferences. getInstance keeps the first
 * instance, built from the first Context passed, while the public constructor makes independent
 * instances.
 */
package com.norbelia.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
	private static PreferenceHelper instance;
	private SharedPreferences preferences;

	public static PreferenceHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceHelper(context);
		}
		return instance;
	}

	public PreferenceHelper(Context context) {
		super();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Getters return defValue when the key is absent; a value stored under another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	/**
	 * Each setter opens its own editor and commits synchronously, returning whether the write
	 * reached storage, so exactly one value is written per call.
	 */
	public boolean setBoolean(String key, boolean value) {
		return preferences.edit().putBoolean(key, value).commit();
	}

	public boolean setInt(String key, int value) {
		return preferences.edit().putInt(key, value).commit();
	}

	public boolean setLong(String key, long value) {
		return preferences.edit().putLong(key, value).commit();
	}

	public boolean setString(String key, String value) {
		return preferences.edit().putString(key, value).commit();
	}

}
