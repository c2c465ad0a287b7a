package com.torvivex.client.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torvivex.client.activity.LoginActivity;
import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.bean.LoginData;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;
import com.torvivex.client.util.SharedPreUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Logging in on LoginActivity, reached from the "me" page. */
@RunWith(AppTestRunner.class)
public class LoginTest {
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		// The server outlives each test, so users and posts made earlier in the JVM stay on it.
		AppDriver.server();
		d = new AppDriver();
		SharedPreUtil.setFirstVisit(d.app);
	}

	private Activity openLogin() {
		return d.start(new Intent(d.app, LoginActivity.class));
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private String hint(Activity a) {
		return ((TextView) a.findViewById(R.id.login_hint)).getText().toString();
	}

	@Test
	public void loginSavesTokenAndLoginInfo() {
		Activity login = openLogin();
		type(login, R.id.edit_username, UserFixture.DEMO);
		type(login, R.id.edit_password, UserFixture.DEMO_PASSWORD);
		assertTrue(d.click(R.id.login));
		// Gives the login request time to come back before the screen's state is checked.
		d.run(1500);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertFalse("".equals(SharedPreUtil.getToken(d.app)));
		LoginData data = SharedPreUtil.getLoginInfo(d.app);
		assertEquals(UserFixture.DEMO, data.getUsername());
		assertEquals(UserFixture.DEMO_PASSWORD, data.getPassword());
		// Demo's uid; PersonalInfoTest finds demo's threads by the same author id.
		assertEquals("1", data.getUid());
	}

	@Test
	public void emptyFieldsAreRefusedWithTheAppsStrings() {
		Activity login = openLogin();
		type(login, R.id.edit_username, "");
		type(login, R.id.edit_password, "");
		d.click(R.id.login);
		// This is read straight after the click with no run, so the empty-field check must set the
		// hint at once; with both fields empty, the username message wins.
		assertEquals(login.getString(R.string.no_username), hint(login));
		type(login, R.id.edit_username, UserFixture.DEMO);
		d.click(R.id.login);
		assertEquals(login.getString(R.string.no_password), hint(login));
		// The token stays the empty string, which loginSavesTokenAndLoginInfo treats as not logged
		// in.
		assertEquals("", SharedPreUtil.getToken(d.app));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		Activity login = openLogin();
		type(login, R.id.edit_username, UserFixture.DEMO);
		type(login, R.id.edit_password, "wrong-password");
		d.click(R.id.login);
		d.run(1500);
		// The server's error text is shown as is in the hint, and the screen stays open for
		// another try.
		assertEquals("用户名或密码错误", hint(login));
		assertFalse(login.isFinishing());
		assertEquals("", SharedPreUtil.getToken(d.app));
	}

	@Test
	public void mePageSendsALoggedOutUserToLoginAndShowsTheProfileAfter() {
		d.start(new Intent(d.app, MainActivity.class));
		d.run(500);
		d.click(R.id.tab_me);
		d.run(300);
		// The screen dump is also the failure message, so a failed check prints what was shown.
		assertTrue(d.screen(), d.screen().contains("#login_hint"));
		assertTrue(d.click(R.id.login_hint));
		Activity login = d.runUntil(LoginActivity.class, 3000);
		type(login, R.id.edit_username, UserFixture.DEMO);
		type(login, R.id.edit_password, UserFixture.DEMO_PASSWORD);
		d.click(R.id.login);
		// the driver hands the login result (request 322) back to the main screen
		d.runUntil(MainActivity.class, 5000);
		d.run(1500);
		String screen = d.screen();
		assertTrue(screen, screen.contains("\"demo\" #user_name"));
		assertFalse(screen, screen.contains("#login_hint"));
	}
}
