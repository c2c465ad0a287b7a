/*
 * Exercises the app's update path against the app server. A higher versionCode written into
 * version.json brings up UpdateDialogActivity; confirming it starts UpdateService with the
 * download op, and the service fetches the package and asks for the installer. Other tests hand
 * UpdateReceiver and ConnectivityReceiver their broadcasts directly and check which service op,
 * notification or dialog follows. runServiceUntilInstall is the shared step: it takes the service
 * intent the app queued, runs the service under Robolectric and pumps the main looper until an
 * ACTION_VIEW activity is requested. The test that changes version.json restores it in finally.
 */
package com.torvivex.client.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvivex.client.activity.ConnectivityReceiver;
import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.UpdateDialogActivity;
import com.torvivex.client.activity.UpdateReceiver;
import com.torvivex.client.activity.UpdateService;
import com.torvivex.client.bean.UpdateBean;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.manager.SharedPreManager;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;
import com.torvivex.client.util.SharedPreUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import server.DataStore;

/** A newer version on the stand-in: dialog with the changelog, download, notice, network back. */
@RunWith(AppTestRunner.class)
public class UpdateFlowTest {
	/**
	 * The server's file store; tests read and rewrite its JSON files to change what the app is
	 * served.
	 */
	private DataStore store;
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		store = AppDriver.server().getStore();
		d = new AppDriver();
		SkinFixture.resetThemes();
		SharedPreUtil.setFirstVisit(d.app);
	}

	private File apk() {
		// The file the service downloads into; the tests compare it with the package the server
		// holds.
		return new File(UpdateService.getApkDirPath(), "update.apk");
	}

	/**
	 * Starts the next service the app asked for and lets it work until the install screen is
	 * asked for (not through AppDriver.run: the install intent names no class of the app).
	 */
	private Intent runServiceUntilInstall(int op) {
		// Takes the oldest service start the app queued. The op extra says which job UpdateService
		// is asked to do and reads as 0 if absent.
		Intent si = shadowOf(d.app).getNextStartedService();
		assertNotNull(si);
		assertEquals(op, si.getIntExtra("op", 0));
		// Runs create and one startCommand with start id 1. The download then goes on while the
		// loop idles the main looper in 50 ms steps for up to 8 s of wall time, and returns null
		// if no install request comes.
		Robolectric.buildService(UpdateService.class, si).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Started activities that are not ACTION_VIEW are passed over; the first ACTION_VIEW
			// is the install request.
			Intent next = shadowOf(d.app).getNextStartedActivity();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
				return next;
			}
			AppDriver.sleep(20);
		}
		return null;
	}

	@Test
	public void newerVersionOffersTheChangelogAndDownloadsThePackage() throws Exception {
		JsonObject version = store.readObject("version.json");
		JsonObject newer = version.deepCopy();
		// A versionCode of 2 makes the server announce a newer version than the app's.
		newer.addProperty("versionCode", 2);
		store.write("version.json", newer);
		try {
			d.start(new Intent(d.app, MainActivity.class));
			Activity dialog = d.runUntil(UpdateDialogActivity.class, 10000);
			String shown = ((TextView) dialog.findViewById(R.id.update_dialog_content)).getText().toString();
			// The dialog shows the changelog from version.json; only its start is compared.
			assertTrue(shown, shown.startsWith("1. 修复已知问题"));
			assertTrue(dialog.findViewById(R.id.update_dialog_button_ok).performClick());
			Intent install = runServiceUntilInstall(UpdateService.OP_DOWNLOAD);
			assertNotNull(install);
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The package the server hands out for version 2; the downloaded file must match it,
			// compared as UTF-8 text.
			byte[] served = Files.readAllBytes(new File(store.getFilesDir(), "apk/torvivex_2.apk").toPath());
			assertEquals(new String(served, "UTF-8"), new String(Files.readAllBytes(apk().toPath()), "UTF-8"));
			// the installer may read it: a content:// address, as newer systems refuse file://
			assertEquals("content", install.getData().getScheme());
			// The installer is granted read access to the content URI, and reading that URI
			// through the app's resolver must give the served bytes.
			assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
			try (java.io.InputStream in = d.app.getContentResolver().openInputStream(install.getData())) {
				assertEquals(new String(served, "UTF-8"), new String(in.readAllBytes(), "UTF-8"));
			}
		} finally {
			store.write("version.json", version);
		}
	}

	@Test
	public void inTheBackgroundTheNewVersionIsANotification() {
		// An empty task list makes the app look as if it is in the background. The new-version
		// broadcast must then start no activity and ask the service for OP_NOTIFY instead.
		shadowOf((ActivityManager) d.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		Intent broadcast = new Intent(AppConfig.ACTION_UPDATE);
		broadcast.putExtra("action_id", AppConfig.ACTION_ID_NEW_VERSION);
		new UpdateReceiver().onReceive(d.app, broadcast);
		assertNull(shadowOf(d.app).getNextStartedActivity());
		Intent si = shadowOf(d.app).getNextStartedService();
		assertEquals(UpdateService.OP_NOTIFY, si.getIntExtra("op", 0));
		// The notify op must post exactly one notification and then stop the service itself.
		Service s = Robolectric.buildService(UpdateService.class, si).create().startCommand(0, 1).get();
		NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("发现新版本", n.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(shadowOf(s).isStoppedBySelf());
	}

	@Test
	public void networkBackResumesAnUnfinishedDownload() {
		UpdateBean bean = new UpdateBean();
		// Stores an update marked as needed and flags a download as pending; a connectivity change
		// picks the flag up, and it must read false afterwards.
		bean.setNeekUpdate("true");
		bean.setContent("x");
		bean.setUrl(store.fileUrl("apk/torvivex_2.apk"));
		SharedPreUtil.saveUpdateData(d.app, bean);
		SharedPreManager.setData(d.app, "update", "download_pending", true);
		new ConnectivityReceiver().onReceive(d.app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The network-back op must also end in an install request, with the package file written.
		assertNotNull(runServiceUntilInstall(UpdateService.OP_NET_BACK));
		assertTrue(apk().isFile());
		assertEquals(Boolean.FALSE, SharedPreManager.getData(d.app, "update", "download_pending", Boolean.class));
	}

	@Test
	public void withoutNetworkNothingIsStarted() {
		ConnectivityManager cm = (ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the receiver starts no service.
		shadowOf(cm).setActiveNetworkInfo(null);
		new ConnectivityReceiver().onReceive(d.app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertNull(shadowOf(d.app).getNextStartedService());
	}

	@Test
	public void noticeIdOpensTheMainScreenWithTheNoticeDialog() {
		Intent broadcast = new Intent(AppConfig.ACTION_UPDATE);
		// This action id must bring up the dialog with the uncaught_exception_tis text and a
		// different button label.
		broadcast.putExtra("action_id", 0x1002);
		new UpdateReceiver().onReceive(d.app, broadcast);
		Activity dialog = d.runUntil(UpdateDialogActivity.class, 3000);
		assertEquals(d.app.getString(R.string.uncaught_exception_tis),
				((TextView) dialog.findViewById(R.id.update_dialog_content)).getText().toString());
		assertEquals("理解", ((TextView) dialog.findViewById(R.id.update_dialog_button_ok)).getText().toString());
	}
}
