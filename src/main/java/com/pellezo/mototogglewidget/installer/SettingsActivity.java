package com.pellezo.mototogglewidget.installer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings that SettingsManager reads. Its cache is flushed on leaving, since this screen
 * writes the preferences itself.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SettingsManager.flushCache();
	}
}
