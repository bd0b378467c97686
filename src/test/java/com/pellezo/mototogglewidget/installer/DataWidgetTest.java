/*
 * Drives DataWidget through Robolectric with the phone's mobile-data flag set by hand. setUp
 * clears the SettingsManager cache, turns data off and places two widgets drawn with the off
 * layout. Each test then sets data, delivers a broadcast or taps the first widget, and checks
 * three things: the sleeve drawable and status text of every widget, the latest toast, and the
 * last action broadcast to the switcher package. The helpers share the widget ids and the
 * application's recorded broadcast list.
 */
package com.pellezo.mototogglewidget.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** The widget as placed on a home screen, with the phone's data state set. */
@RunWith(RobolectricTestRunner.class)
public class DataWidgetTest {
	/**
	 * Package that tap commands are addressed to; a tap only sends a command once a package by
	 * this name is installed.
	 */
	private static final String SWITCHER = "com.pellezo.motodataswitcher";

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private int[] ids;

	@Before
	public void setUp() {
		// SettingsManager keeps its cache in static state, so values read in an earlier test would
		// otherwise carry over.
		SettingsManager.flushCache();
		setData(false);
		// Two widgets, so assertDrawn proves that every instance is redrawn and not only the one
		// that was tapped.
		ids = widgets.createWidgets(DataWidget.class, R.layout.layout_off_23, 2);
	}

	private void setData(boolean enabled) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Registers tm for the default data subscription id, so a lookup by that id reaches the
		// same shadow whose data flag is set on the next line.
		shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
		shadowOf(tm).setDataEnabled(enabled);
	}

	private void installSwitcher() {
		PackageInfo pi = new PackageInfo();
		pi.packageName = SWITCHER;
		shadowOf(app.getPackageManager()).installPackage(pi);
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Running the main looper lets the receiver finish before the test asserts anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap() {
		widgets.getViewFor(ids[0]).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String sentToSwitcher() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Walks from newest to oldest so the latest command wins; returns null when nothing was
		// addressed to the switcher.
		for (int i = sent.size() - 1; i >= 0; i--)
			if (SWITCHER.equals(sent.get(i).getPackage()))
				return sent.get(i).getAction();
		return null;
	}

	private void assertDrawn(int sleeve, String text) {
		for (int id : ids) {
			View v = widgets.getViewFor(id);
			// Compares the resource id the sleeve drawable was loaded from, not the pixels.
			assertEquals(sleeve, shadowOf(((ImageView) v.findViewById(R.id.FrameImage)).getDrawable())
					.getCreatedFromResId());
			assertEquals(text, ((TextView) v.findViewById(R.id.statusText)).getText().toString());
		}
	}

	@Test
	public void updateDrawsEveryWidgetWithDataState() {
		setData(true);
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		// Each update reads the data state afresh: on gives the data-on sleeve with "On", off
		// gives the toggle-off sleeve with "Off".
		assertDrawn(R.drawable.sleeve_data_on_23, "On");
		setData(false);
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		assertDrawn(R.drawable.sleeve_toggle_off_23, "Off");
	}

	@Test
	public void tapSendsOppositeCommandAndKeepsLook() {
		installSwitcher();
		setData(true);
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		tap();
		assertEquals("DISABLE_DATA", sentToSwitcher());
		assertEquals("Disabling mobile data…", ShadowToast.getTextOfLatestToast());
		// The tap alone does not redraw; the widgets keep showing On until a later broadcast
		// reports the new state.
		assertDrawn(R.drawable.sleeve_data_on_23, "On");
		// The switcher turns data off, and the phone's connectivity broadcast shows it
		setData(false);
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertDrawn(R.drawable.sleeve_toggle_off_23, "Off");
		tap();
		// The command is the opposite of the current state, so after data goes off a tap asks to
		// enable it.
		assertEquals("ENABLE_DATA", sentToSwitcher());
	}

	@Test
	public void settingsPickLayoutAndLiteralText() {
		// widgetType "1" selects the sleeves without the _23 suffix, and disableLocalization turns
		// the text from "On" into "ON".
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("widgetType", "1")
				.putBoolean("disableLocalization", true).commit();
		// Preferences written directly bypass the SettingsManager cache, so it must be flushed
		// before the widget reads them.
		SettingsManager.flushCache();
		setData(true);
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		assertDrawn(R.drawable.sleeve_data_on, "ON");
	}

	@Test
	public void switchFastRedrawsFlippedWithoutToast() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("switchFast", true)
				.putBoolean("turnoffToast", true).commit();
		SettingsManager.flushCache();
		installSwitcher();
		setData(true);
		// No update is sent first, so the widgets still show Off while data is on; the
		// DISABLE_DATA below shows that the command follows the phone's state, not the drawing.
		tap();
		assertEquals("DISABLE_DATA", sentToSwitcher());
		assertEquals(0, ShadowToast.shownToastCount());
		// switchFast redraws at once with the flipped state, and turnoffToast suppresses the
		// toast.
		assertDrawn(R.drawable.sleeve_toggle_off_23, "Off");
	}

	@Test
	public void tapWithoutSwitcherSendsNothing() {
		setData(true);
		tap();
		assertEquals("Switcher Module not found. Install it before using!", ShadowToast.getTextOfLatestToast());
		assertNull(sentToSwitcher());
	}

	@Test
	public void deleteRedrawsNothing() {
		setData(true);
		// Targeted at DataWidget explicitly; the widgets keep their setUp drawing even though data
		// is on.
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, DataWidget.class));
		assertDrawn(R.drawable.sleeve_toggle_off_23, "Off");
	}
}
