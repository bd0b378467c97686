/*
 * A process-wide read-through cache over the default shared preferences. Each getter returns the
 * cached value if present, else reads the preference or default and stores it, so preference
 * changes written elsewhere stay unseen until flushCache empties the map. setCachedBool updates
 * the cache and commits the preference together.
 */
package com.pellezo.mototogglewidget.installer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

public class SettingsManager {
		
	/**
	 * Keyed by preference name and holding boxed values; the getters cast to the type they expect.
	 */
	private static HashMap<String, Object> _cacheMap = new HashMap<String, Object>();

	private static SharedPreferences getSP(Context cx) {
		return PreferenceManager.getDefaultSharedPreferences(cx);
	}

	static boolean getCachedBool(Context cx, String name, boolean defaultValue) {
		Object r = _cacheMap.get(name);
		boolean x;
		if (r == null) {
			x = getSP(cx).getBoolean(name, defaultValue);
			// The default is cached too, so a missing preference keeps returning that default
			// until the cache is flushed.
			_cacheMap.put(name, x);
		} else
			x = (Boolean) r;
		return x;
	}

	static int getCachedInt(Context cx, String name, int defaultValue) {
		Object r = _cacheMap.get(name);
		int x;
		if (r == null) {
			x = getSP(cx).getInt(name, defaultValue);
			_cacheMap.put(name, x);
		} else
			x = (Integer) r;
		return x;
	}

	static String getCachedString(Context cx, String name, String defaultValue) {
		Object r = _cacheMap.get(name);
		if (r == null) {
			String x = getSP(cx).getString(name, defaultValue);
			_cacheMap.put(name, x);
			r = x;
		}
		return (String) r;
	}

	static void setCachedBool(Context cx, String name, boolean value) {
		SharedPreferences sp = getSP(cx);
		SharedPreferences.Editor e = sp.edit();
		_cacheMap.put(name, value);
		e.putBoolean(name, value);
		e.commit();
	}

	static void flushCache() {
		_cacheMap.clear();
	}
}
