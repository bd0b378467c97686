/*
 * Runs the installer activity main against the real /system/app directory of the machine running
 * the tests, with su taken from the directory named by SU_STUB_DIR. setUp notes the highest
 * missing ancestor of /system/app and deletes the mode and log files in that directory. tearDown
 * removes both APKs and any directories that were created. Each test clicks Install or Uninstall
 * and checks the resulting APK files and permissions, the remount commands recorded in the log,
 * the status and button text, and the reboot request.
 */
package com.pellezo.mototogglewidget.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The installer screen, run against the su stand-in in stubs/ on this machine's /system/app. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private static final File APP_DIR = new File("/system/app");
	private static final File OLD_APK = new File(APP_DIR, "motoToggleWidget.apk");
	private static final File NEW_APK = new File(APP_DIR, "motoDataSwitcher.apk");
	/**
	 * If SU_STUB_DIR is unset, getenv gives null and new File(null) throws NullPointerException
	 * when the class loads.
	 */
	private static final File STUB_DIR = new File(System.getenv("SU_STUB_DIR"));
	/**
	 * %s is filled with rw before copying and with ro afterwards, giving the two lines expected in
	 * the log.
	 */
	private static final String REMOUNT = "mount -o remount,%s -t yaffs2 /dev/block/mtdblock3 /system";

	private File created;

	@Before
	public void setUp() {
		// Stops at the first ancestor that exists, so created ends as the highest missing one; if
		// only / exists it is /system, and if /system/app exists it stays null.
		for (File f = APP_DIR; f != null && !f.exists(); f = f.getParentFile())
			created = f;
		// With no log file, stubLog reads as empty, so each test sees only the commands it
		// triggers.
		new File(STUB_DIR, "mode").delete();
		new File(STUB_DIR, "log").delete();
	}

	@After
	public void tearDown() {
		OLD_APK.delete();
		NEW_APK.delete();
		if (created != null) {
			// File.delete removes only empty directories, so APP_DIR goes first and created after;
			// when they are the same directory, the second call does nothing.
			APP_DIR.delete();
			created.delete();
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> stubLog() throws IOException {
		File log = new File(STUB_DIR, "log");
		// A missing log counts as no commands, which the read-write test relies on.
		return log.exists() ? Files.readAllLines(log.toPath()) : Collections.<String> emptyList();
	}

	@Test
	public void screenShowsTitleStateAndInstall() {
		main a = Robolectric.setupActivity(main.class);
		assertEquals("Data Toggle Widget v.1.0", text(a, R.id.tb1));
		assertEquals("Not installed", text(a, R.id.tbStatus));
		assertEquals("Install", text(a, R.id.btnStart));
	}

	@Test
	public void installReplacesOldApkAndOffersReboot() throws Exception {
		APP_DIR.mkdirs();
		// A one-byte file stands for the old widget APK, which installing must remove.
		Files.write(OLD_APK.toPath(), new byte[] { 1 });
		ActivityController<main> c = Robolectric.buildActivity(main.class).setup();
		main a = c.get();
		a.findViewById(R.id.btnStart).performClick();

		assertFalse(OLD_APK.exists());
		// The new APK must match stubs/assets/motoDataSwitcher.apk byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/assets/motoDataSwitcher.apk")),
				Files.readAllBytes(NEW_APK.toPath()));
		assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(NEW_APK.toPath())));
		// Exactly two remounts are expected, read-write before the copy and read-only after it, in
		// that order.
		assertEquals(Arrays.asList(String.format(REMOUNT, "rw"), String.format(REMOUNT, "ro")), stubLog());
		// "Unknown" appears because the package manager does not yet hold the switcher package.
		assertEquals("Installed, Unknown", text(a, R.id.tbStatus));
		assertEquals("Reinstall", text(a, R.id.btnStart));

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PowerManager pm = (PowerManager) a.getSystemService(Context.POWER_SERVICE);
		assertEquals(Arrays.asList("apk install"), shadowOf(pm).getRebootReasons());

		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.pellezo.motodataswitcher";
		pi.versionCode = 150;
		pi.versionName = "2.0";
		shadowOf(a.getPackageManager()).installPackage(pi);
		// Pausing and resuming makes the screen read the package again; version name 2.0 with code
		// 150 is shown as the latest.
		c.pause().resume();
		assertEquals("Installed v.2.0 (latest)", text(a, R.id.tbStatus));
	}

	@Test
	public void readWriteSystemIsNotRemounted() throws Exception {
		STUB_DIR.mkdirs();
		// With "rw" in the mode file, installing is expected to log no remount at all.
		Files.write(new File(STUB_DIR, "mode").toPath(), "rw\n".getBytes());
		Robolectric.setupActivity(main.class).findViewById(R.id.btnStart).performClick();
		assertEquals(Collections.<String> emptyList(), stubLog());
	}

	@Test
	public void uninstallRemovesBothApks() throws Exception {
		APP_DIR.mkdirs();
		Files.write(OLD_APK.toPath(), new byte[] { 1 });
		Files.write(NEW_APK.toPath(), new byte[] { 1 });
		main a = Robolectric.setupActivity(main.class);
		a.findViewById(R.id.btnStop).performClick();

		assertFalse(OLD_APK.exists() || NEW_APK.exists());
		assertEquals("Not installed", text(a, R.id.tbStatus));
		assertEquals("Install", text(a, R.id.btnStart));
	}
}
