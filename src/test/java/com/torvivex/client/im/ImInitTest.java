/*
 * Checks how the app behaves when the IM SDK's init refuses an app key. The refusal is checked
 * directly, through LoginService, through a profile's chat button and through the messages page's
 * recent contacts, each time expecting the SDK's own error text. Each test starts the app server
 * and the IM server and gets a fresh AppDriver with the first visit already recorded. The screen
 * tests first store a forum login, then call freshProcess, which nulls the SDK's static singletons
 * by reflection so that the next init runs as in a new process.
 */
package com.torvivex.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.UserInfoActivity;
import com.torvivex.client.bean.LoginData;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.LoginService;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;
import com.torvivex.client.util.SharedPreUtil;

import am.imsdk.t.DTLog;
import app.env.AppEnv;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;

import java.io.File;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Init. The app's own keys are placeholders, so IMMyself.init refuses them with the SDK's
 * error and the app shows it (LoginService, the profile's chat button, the messages page's recent
 * contacts); a key of legal form is taken.
 */
@RunWith(AppTestRunner.class)
public class ImInitTest {
	/**
	 * The SDK's error text for a refused key, as IMSDK.getLastError returns it and as the app's
	 * toasts show it.
	 */
	private static final String ILLEGAL_KEY = "非法appKey";
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		AppDriver.server();
		ImFixture.server();
		d = new AppDriver();
		// Records the first visit, so a launch goes to the main screen rather than the guide.
		SharedPreUtil.setFirstVisit(d.app);
	}

	/** A new process of the app: the SDK has never been set up, and (as on many phones) no SD card. */
	private void freshProcess() throws Exception {
		// With these static fields null, the SDK's next call finds no context, settings or
		// own-user instance and has to init again. The unmounted external storage makes that init
		// run without an SD card.
		clear(app.env.AppEnv.class, "context");
		clear(am.imsdk.model.IMAppSettings.class, "sSingleton");
		clear(am.imsdk.model.IMPrivateMyself.class, "sSingleton");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
	}

	/**
	 * Nulls a static field by reflection; setAccessible lets it reach fields that are not public.
	 */
	private static void clear(Class<?> cls, String field) throws Exception {
		java.lang.reflect.Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** The forum login of the demo user, as LoginActivity stores it. */
	private void forumLogin() {
		HashMap<String, String> p = new HashMap<>();
		p.put("username", "demo");
		p.put("password", "demo123");
		// Logs the demo user in through the app's own HTTP helper. It keeps the token and the uid
		// from the answer's data object where the app looks for them, so the app counts as logged
		// in.
		JsonObject o = JsonParser.parseString(HttpDataUtil.postData(d.app, TorvivexConfig.getReqPath("loginPath"), p)).getAsJsonObject();
		SharedPreUtil.saveToken(d.app, o.get("token").getAsString());
		LoginData data = new LoginData();
		data.setUsername("demo");
		data.setPassword("demo123");
		data.setUid(o.getAsJsonObject("data").get("uid").getAsString());
		SharedPreUtil.saveLoginInfo(d.app, data);
	}

	@Test
	public void placeholderKeysAreRefusedAndALegalOneIsTaken() {
		// Both LoginService.sAppKey and the template key are refused with the same error. Only
		// ImFixture.KEY, which has a legal form, is taken and then reported by getAppKey.
		assertFalse(IMMyself.init(d.app, LoginService.sAppKey, null));
		assertEquals(ILLEGAL_KEY, IMSDK.getLastError());
		assertFalse(IMMyself.init(d.app, "YOUR_IM_APP_KEY", null));
		assertEquals(ILLEGAL_KEY, IMSDK.getLastError());
		assertTrue(IMMyself.init(d.app, ImFixture.KEY, null));
		assertEquals(ImFixture.KEY, IMMyself.getAppKey());
		// its files go into the folder that init names
		assertTrue(new File(Environment.getExternalStorageDirectory(), "messaging.example/" + AppEnv.getPackageName()).isDirectory());
	}

	@Test
	public void loginServiceShowsTheSdksError() throws Exception {
		freshProcess();
		ShadowToast.reset();
		// With the singletons cleared, iM_login must init again and fail. It shows the error as a
		// toast instead of logging in, so the login status stays None.
		new LoginService(d.app).iM_login("demo", "1", "bob", "2");
		assertEquals(ILLEGAL_KEY, ShadowToast.getTextOfLatestToast());
		assertEquals(IMMyself.LoginStatus.None, IMMyself.getLoginStatus());
	}

	@Test
	public void chatButtonOfAProfileShowsTheErrorInANewProcess() throws Exception {
		forumLogin();
		freshProcess();
		Intent i = new Intent(d.app, UserInfoActivity.class);
		i.putExtra("uid", "1");
		Activity a = d.start(i);
		// Lets the profile finish loading before the toast record is reset, so only the click's
		// toast is checked.
		d.run(1500);
		ShadowToast.reset();
		// UserInfoView.gotoChatRoom: the refused init, then setCustomUserID, then LoginService
		assertTrue(d.click(R.id.user_chat));
		d.run(500);
		assertEquals(ILLEGAL_KEY, ShadowToast.getTextOfLatestToast());
		// The failed init opens no chat screen; the profile stays current.
		assertEquals(a, d.current());
	}

	@Test
	public void recentContactsOfTheMessagesPageShowTheError() throws Exception {
		forumLogin();
		d.launch();
		Activity main = d.runUntil(MainActivity.class, 10000);
		// freshProcess runs only after MainActivity is up, so the app starts normally and only the
		// tap on recent contacts meets the cleared SDK.
		freshProcess();
		assertTrue(d.click(R.id.tab_message));
		// Waits up to 8 s for the recent-contacts row to be shown in the main window before
		// tapping it.
		ImFixture.until(d, 8000, () -> d.shown(main.getWindow().getDecorView(), R.id.mymessage_recentcontact_message_layout) != null);
		ShadowToast.reset();
		assertTrue(d.click(R.id.mymessage_recentcontact_message_layout));
		d.run(500);
		assertEquals(ILLEGAL_KEY, ShadowToast.getTextOfLatestToast());
		assertEquals(main, d.current());
	}

	@Test
	public void errorLogReturnsWhenItsFileCannotBeCreated() throws Exception {
		// The LOG path is made a plain file, so no log folder can be created there. The test
		// passes as long as DTLog.e returns without throwing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File logDir = new File(Environment.getExternalStorageDirectory(), "IMSDK.im/" + AppEnv.getPackageName() + "/LOG");
		logDir.getParentFile().mkdirs();
		assertTrue(logDir.createNewFile());
		DTLog.e("an error to log");
	}
}
