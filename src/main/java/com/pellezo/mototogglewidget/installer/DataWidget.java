/*
 * A home-screen widget provider that shows whether mobile data is on and, when tapped, asks a
 * separate switcher package to flip it. Every broadcast except widget deletion reads the current
 * state from the connectivity service. A click broadcast then sends the opposite ENABLE_DATA or
 * DISABLE_DATA action to the switcher package. After that it either stops or, with the switchFast
 * setting, redraws at once assuming the new state. Redrawing goes through updateWidget, which
 * picks a layout via getLayout and rebinds the click intent on each instance. Settings come from
 * SettingsManager's cache.
 */
package com.pellezo.mototogglewidget.installer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.Toast;

public class DataWidget extends AppWidgetProvider {
	/**
	 * Tags clicks coming back from the widget's own PendingIntent, so onReceive can tell taps
	 * apart from system broadcasts.
	 */
	private static String INTENT_ACTION_CLICK = "CLICK_ACTION";

	/**
	 * Left empty because onReceive redraws all instances for every broadcast, including the update
	 * broadcast that leads here.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
	}

	/**
	 * Resolves the widgetType setting to one of four layouts. "0" means automatic: API level 8 or
	 * lower becomes "1", anything newer becomes "2". "1" picks the plain on/off layouts and any
	 * other value picks the _23 variants; e.g. "0" on API 10 becomes "2", giving layout_on_23 when
	 * enabled.
	 */
	private int getLayout(Context context, boolean isEnabled) {
		String widgetType = SettingsManager.getCachedString(
				context.getApplicationContext(), "widgetType", "0");
		if ("0".equals(widgetType)) {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
				// 2.2
				widgetType = "1";
			} else {
				widgetType = "2";
			}
		}
		return "1".equals(widgetType) ? (isEnabled ? R.layout.layout_on
				: R.layout.layout_off) : (isEnabled ? R.layout.layout_on_23
				: R.layout.layout_off_23);
	}

	private void updateWidget(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds,
			boolean isEnabled) {
		final int N = appWidgetIds.length;

		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			// Clicking the widget sends a click broadcast back to this provider
			Intent intent = new Intent(context, this.getClass());
			intent.setAction(INTENT_ACTION_CLICK);

			// Request code 0 with FLAG_UPDATE_CURRENT makes every instance share one
			// PendingIntent, since the intent is the same each time.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Get the layout for the App Widget and attach an on-click listener
			// to the button
			int layout_id = getLayout(context, isEnabled);
			RemoteViews views = new RemoteViews(context.getPackageName(),
					layout_id);
			// disableLocalization shows fixed "ON"/"OFF" text instead of the textOn/textOff
			// resources.
			if (SettingsManager.getCachedBool(context.getApplicationContext(),
					"disableLocalization", false)) {
				views.setTextViewText(R.id.statusText, isEnabled ? "ON" : "OFF");
			} else {
				views.setTextViewText(R.id.statusText, context.getResources()
						.getString(isEnabled ? R.string.textOn : R.string.textOff));
			}
			views.setOnClickPendingIntent(R.id.mainLayout, pendingIntent);

			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(appWidgetId, views);

		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Deletion broadcasts skip both the state read and the redraw.
		if (!AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
			ConnectivityManager dataManager;
			dataManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The state before any toggle; it decides both the command sent and the value drawn.
			boolean isEnabled = dataManager.getMobileDataEnabled();

			if (INTENT_ACTION_CLICK.equals(intent.getAction())) {
				Intent switchIntent = new Intent();
				switchIntent.setPackage("com.pellezo.motodataswitcher");

				PackageManager packageManager = context.getPackageManager();
				// Checks that the switcher package is installed; if not, it shows a toast and
				// returns without sending or redrawing.
				try {
					packageManager.getPackageInfo("com.pellezo.motodataswitcher",
							PackageManager.GET_RECEIVERS);
				} catch (PackageManager.NameNotFoundException e) {
					Toast.makeText(context,
							"Switcher Module not found. Install it before using!",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Send the command opposite to the current data state
				String toastText;
				String intentSig;
				if (isEnabled) {
					intentSig = "DISABLE_DATA";
					toastText = context.getResources().getString(
									R.string.textDisabling);
				} else {
					intentSig = "ENABLE_DATA";
					toastText = context.getResources().getString(
							R.string.textEnabling);
				}
				switchIntent.setAction(intentSig);
				// turnoffToast suppresses only the enabling/disabling toast, not the error toasts.
				if (!SettingsManager.getCachedBool(context.getApplicationContext(),
						"turnoffToast", false)) {
					Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
				}
				try {
					PendingIntent.getBroadcast(context, 0, switchIntent,
							PendingIntent.FLAG_UPDATE_CURRENT).send();
				} catch (PendingIntent.CanceledException ex) {
					Toast.makeText(context, "GPRS Switch Problem",
							Toast.LENGTH_SHORT).show();
				}
				// Assumes the switch succeeded. Without switchFast it returns here and leaves
				// redrawing to a later broadcast that reads the real state; with switchFast it
				// redraws now with the flipped value.
				isEnabled = !isEnabled;
				if (!SettingsManager.getCachedBool(context.getApplicationContext(),
						"switchFast", false)) {
					return;
				}
			}
			// Redraws every instance of this provider, not just one tied to the incoming intent.
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			ComponentName thisAppWidget = new ComponentName(
					context.getPackageName(), DataWidget.class.getName());
			int[] appWidgetIds = appWidgetManager
					.getAppWidgetIds(thisAppWidget);

			updateWidget(context, appWidgetManager, appWidgetIds, isEnabled);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

}
