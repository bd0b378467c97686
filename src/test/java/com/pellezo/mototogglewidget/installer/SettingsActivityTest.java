/*
 * Exercises the options menu of main. One test follows the settings item to SettingsActivity,
 * checks its four preferences, ticks switchFast and verifies that pausing the screen makes
 * SettingsManager see the change. The other opens the Tasker help dialog, checks its text and
 * closes it with the neutral button.
 */
package com.pellezo.mototogglewidget.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The options menu of the installer screen: settings and Tasker help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void settingReachesSettingsManagerAfterLeaving() {
		// Starts from an empty cache, so the false read below comes from the preferences and not
		// from an earlier test.
		SettingsManager.flushCache();
		main a = Robolectric.setupActivity(main.class);
		// This read caches false, so the true at the end depends on the flush in
		// SettingsActivity.onPause.
		assertFalse(SettingsManager.getCachedBool(a, "switchFast", false));
		shadowOf(a).clickMenuItem(R.id.menuitemSettings);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the started intent, so the settings screen is built from that
		// intent by hand.
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class, started).setup();
		assertEquals(4, c.get().getPreferenceScreen().getPreferenceCount());
		((CheckBoxPreference) c.get().findPreference("switchFast")).setChecked(true);
		// Pausing triggers SettingsActivity.onPause, which flushes the cache.
		c.pause();
		assertTrue(SettingsManager.getCachedBool(a, "switchFast", false));
	}

	@Test
	public void taskerHelpShowsTextAndCloses() {
		main a = Robolectric.setupActivity(main.class);
		shadowOf(a).clickMenuItem(R.id.menuitemTaskerHelp);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.taskerHelp), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The dismissal runs on the main looper, so it must be idled before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
	}
}
