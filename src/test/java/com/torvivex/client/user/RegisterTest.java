/*
 * Reaches RegisterActivity through the login screen's register link, fills its four fields and
 * submits. A fresh name must appear in the server's users.json, store a token and be able to log
 * in. Empty fields, a taken name and unequal passwords only set the hint and leave the screen
 * open. The store from setUp is read directly to see what the server holds.
 */
package com.torvivex.client.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.torvivex.client.activity.LoginActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.RegisterActivity;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;
import com.torvivex.client.util.SharedPreUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.DataStore;

/** Registering from the login screen. */
@RunWith(AppTestRunner.class)
public class RegisterTest {
	private DataStore store;
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		store = AppDriver.server().getStore();
		d = new AppDriver();
	}

	private Activity openRegister() {
		d.start(new Intent(d.app, LoginActivity.class));
		assertTrue(d.click(R.id.to_register));
		return d.runUntil(RegisterActivity.class, 3000);
	}

	private void fill(Activity a, String name, String pw, String pw2, String email) {
		((EditText) a.findViewById(R.id.reg_username)).setText(name);
		((EditText) a.findViewById(R.id.reg_password)).setText(pw);
		((EditText) a.findViewById(R.id.reg_password2)).setText(pw2);
		((EditText) a.findViewById(R.id.reg_email)).setText(email);
	}

	private String hint(Activity a) {
		return ((TextView) a.findViewById(R.id.reg_hint)).getText().toString();
	}

	/** Submits and runs until the hint shows something or the screen closes. */
	private String submit(Activity a) {
		d.click(R.id.reg_submit);
		long end = System.currentTimeMillis() + 5000;
		// Stops at the first of: a non-empty hint, the screen closing, or 5 s passing; if the
		// screen closes with no hint, the result is the empty string.
		while (hint(a).length() == 0 && !a.isFinishing() && System.currentTimeMillis() < end) {
			d.run(100);
		}
		return hint(a);
	}

	private boolean userOnServer(String name) throws Exception {
		for (JsonElement e : store.readArray("users.json")) {
			if (name.equals(e.getAsJsonObject().get("username").getAsString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void registerCreatesTheUserAndStoresItsToken() throws Exception {
		Activity reg = openRegister();
		String name = UserFixture.newName("reg");
		fill(reg, name, "secret1", "secret1", name + "@example.com");
		submit(reg);
		assertTrue(reg.isFinishing());
		assertTrue(userOnServer(name));
		assertFalse("".equals(SharedPreUtil.getToken(d.app)));
		// Logging in with the new password shows the server kept it.
		assertEquals(4, UserFixture.login(d, name, "secret1"));
	}

	@Test
	public void emptyFieldsAndServerRefusalsAreShown() throws Exception {
		Activity reg = openRegister();
		fill(reg, "", "", "", "");
		d.click(R.id.reg_submit);
		// Checked right after the click, so these field checks act before any request; with the
		// username and passwords filled, the empty email is what gets reported.
		assertEquals(reg.getString(R.string.no_username), hint(reg));
		fill(reg, UserFixture.DEMO, "secret1", "secret1", "");
		d.click(R.id.reg_submit);
		assertEquals(reg.getString(R.string.no_email), hint(reg));
		fill(reg, UserFixture.DEMO, "secret1", "secret1", "x@example.com");
		// Demo already exists, so the server's message for a taken name is returned.
		assertEquals("用户名已被注册", submit(reg));
		String name = UserFixture.newName("mis");
		fill(reg, name, "secret1", "secret2", name + "@example.com");
		assertEquals("两次输入的密码不一致", submit(reg));
		// The refused name is not on the server, and the screen stays open for another try.
		assertFalse(userOnServer(name));
		assertFalse(reg.isFinishing());
	}
}
