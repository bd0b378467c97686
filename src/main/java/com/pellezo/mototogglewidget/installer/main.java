/*
 * An activity that installs or removes a switcher APK, bundled in assets, into /system/app through
 * a root shell, and shows the install status. onResume and each button click call setInstallState,
 * which checks both APK paths and looks up the installed package version. Start runs
 * doInstallApp(true) and, on success, offers a reboot; Stop runs doInstallApp(false), which only
 * deletes. The menu opens settings or a help dialog.
 */
package com.pellezo.mototogglewidget.installer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class main extends Activity implements View.OnClickListener {

	/**
	 * Two APK names: both are deleted on every install or uninstall, and only the new one is
	 * written.
	 */
	private final String APK_Name_Old = "motoToggleWidget.apk";
	private final String FULL_Path_Old = "/system/app/" + APK_Name_Old;
	private final String APK_Name_New = "motoDataSwitcher.apk";
	private final String FULL_Path_New = "/system/app/" + APK_Name_New;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Button btnStart = (Button) findViewById(R.id.btnStart);
		Button btnStop = (Button) findViewById(R.id.btnStop);
		TextView tb1 = (TextView) findViewById(R.id.tb1);

		btnStart.setOnClickListener(this);
		btnStop.setOnClickListener(this);

		tb1.setText(getResources().getString(R.string.app_name) + " v."
				+ getResources().getString(R.string.versionName));
	}

	@Override
	public void onResume() {
		super.onResume();
		setInstallState();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Choose what to do based on the Menu Item that was selected.
		switch (item.getItemId()) {

		case R.id.menuitemSettings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;

		case R.id.menuitemTaskerHelp:
			new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.taskerHelp)
					.setNeutralButton(R.string.btnClose,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * If neither APK file exists, the status reads "Not installed". Otherwise the button becomes
	 * Reinstall and the version is looked up under the older package name first, then the newer
	 * one. If both lookups fail, the status reads "Installed, Unknown".
	 */
	private void setInstallState() {
		Button btnStart = (Button) findViewById(R.id.btnStart);
		TextView tbStatus = (TextView) findViewById(R.id.tbStatus);

		File oldApk, newApk;
		oldApk = new File(FULL_Path_Old);
		newApk = new File(FULL_Path_New);

		if (!oldApk.exists() && !newApk.exists()) {
			tbStatus.setText("Not installed");
			btnStart.setText(R.string.mlLbInstall);

		} else {
			btnStart.setText(R.string.mlLbReinstall);
			PackageManager pm = getPackageManager();
			PackageInfo pi = null;
			try {
				pi = pm.getPackageInfo("com.pellezo.mototogglewidget", 0);
			} catch (PackageManager.NameNotFoundException e) {
				try {
					pi = pm.getPackageInfo("com.pellezo.motodataswitcher", 0);
				} catch (PackageManager.NameNotFoundException e1) {
				}
			}
			if (pi == null) {
				tbStatus.setText("Installed, Unknown");
			} else {
				String v = "";
				if (pi.versionCode == 150) {
					v = " (latest)";
				}
				String versionName = pi.versionName;
				tbStatus.setText("Installed v." + versionName + v);
			}
		}
	}

	/**
	 * Returns true only when the root path finishes. Without root it shows a toast, and any
	 * exception shows its message; both cases return false.
	 */
	private boolean doInstallApp(boolean install) {

		try {
			ShellCommand cmd = new ShellCommand();
			if (cmd.canSU()) {
				ShellCommand.SH su = cmd.suOrSH();

				// Splits the mount output into whitespace tokens and finds "/system": the token
				// before it is the device, the token after it the filesystem type, and the next is
				// the options. For "dev /system ext4 ro,relatime", options[1] is 'o', so isRW is
				// false.
				String mountStr = su.runWaitFor("mount").stdout;
				String mounts[] = mountStr.split("[\\s\\n\\r]");
				boolean isRW = false;
				String curSysPartType = "", pathVolume = "";
				// Find the /system entry: device before it, fs type and options after it
				for (int i = 0; i < mounts.length; i++)
					if ("/system".equals(mounts[i])) {
						curSysPartType = mounts[i + 1];
						pathVolume = mounts[i - 1];
						if (mounts[i + 2].charAt(1) == 'w')
							isRW = true;
						else
							isRW = false;
						break;
					}
				// Remounts read-write only when /system was read-only; the matching remount near
				// the end restores read-only only in that case, leaving a writable /system as it
				// was.
				if (!isRW) {
					su.runWaitFor("mount -o remount,rw -t " + curSysPartType
							+ " " + pathVolume + " /system");
				}

				AssetManager am = getAssets();
				InputStream is = am.open(APK_Name_New);

				try {
					// Removing both files first means a reinstall replaces the APK and an
					// uninstall leaves neither.
					if (new File(FULL_Path_Old).exists())
						su.runWaitFor("rm " + FULL_Path_Old);
					if (new File(FULL_Path_New).exists())
						su.runWaitFor("rm " + FULL_Path_New);
					if (install) {

						// The asset is copied to a temp file under the app's files directory so
						// the root shell's cp has a real path to read; the temp file is deleted
						// after the copy.
						File tmpFile = File.createTempFile(APK_Name_New, "",
								getFilesDir());
						OutputStream os = new FileOutputStream(
								tmpFile.getAbsolutePath());
						try {
							copyFile(is, os);
							os.flush();
						} finally {
							os.close();
						}
						su.runWaitFor("cp " + tmpFile.getAbsolutePath() + " "
								+ FULL_Path_New);
						tmpFile.delete();
						// Mode 644 gives the owner read/write access and everyone else read
						// access.
						su.runWaitFor("chmod 644 " + FULL_Path_New);
					}
				} finally {
					is.close();
				}

				if (!isRW) {
					su.runWaitFor("mount -o remount,ro -t " + curSysPartType
							+ " " + pathVolume + " /system");
				}
				return true;
			} else {
				Toast.makeText(this, "ROOT is required!", Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

		return false;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; neither stream is closed here, so the caller
	 * closes both.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public void onClick(View v) {

		if (v.getId() == R.id.btnStart) {
			if (doInstallApp(true)) {
				new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.app_name_inst))
						.setMessage(R.string.alertInstalledApp)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Tries PowerManager.reboot first. If it throws, it falls
										// back to a root "reboot" command, and if that also fails,
										// it asks the user to reboot by hand.
										try {
											PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
											powerManager.reboot("apk install");
										} catch (Throwable e) {
											ShellCommand cmd = new ShellCommand();
											try {
												cmd.suOrSH().runWaitFor(
														"reboot");
											} catch (Throwable ex) {
												Toast.makeText(
														main.this,
														"Unable to REBOOT, please reboot phone manually",
														Toast.LENGTH_LONG)
														.show();
											}
										}
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
		}

		if (v.getId() == R.id.btnStop) {
			doInstallApp(false);
		}

		// Refreshes the status after either button, whether or not the operation succeeded.
		setInstallState();
	}
}
