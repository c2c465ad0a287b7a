/*
 * Checks the two other ways off the login screen. The QQ button starts QqLoginActivity, which
 * signs nobody in, so login stays open with its error toast and no token. The web button opens
 * TorvivexWebActivity on the configured web address, and its left button closes it.
 */
package com.torvivex.client.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.torvivex.client.activity.LoginActivity;
import com.torvivex.client.activity.QqLoginActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.TorvivexWebActivity;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;
import com.torvivex.client.util.SharedPreUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The QQ login stand-in and the web version. */
@RunWith(AppTestRunner.class)
public class QqAndWebTest {
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		AppDriver.server();
		d = new AppDriver();
	}

	@Test
	public void qqLoginSignsNobodyInAndLoginStays() {
		Activity login = d.start(new Intent(d.app, LoginActivity.class));
		assertTrue(d.click(R.id.qq_login));
		// Peeked rather than taken, so the intent is left in the queue.
		Intent started = shadowOf(d.app).peekNextStartedActivity();
		assertEquals(QqLoginActivity.class.getName(), started.getComponent().getClassName());
		d.run(500);
		// After the QQ screen returns, the login screen is current again and not closing.
		assertEquals(login, d.current());
		assertFalse(login.isFinishing());
		assertEquals(login.getString(R.string.qq_login_error), ShadowToast.getTextOfLatestToast());
		assertEquals("", SharedPreUtil.getToken(d.app));
	}

	@Test
	public void webVersionOpensTheForumsWebAddress() {
		d.start(new Intent(d.app, LoginActivity.class));
		assertTrue(d.click(R.id.web_template));
		Activity web = d.runUntil(TorvivexWebActivity.class, 3000);
		WebView view = (WebView) web.findViewById(R.id.torvivex_web);
		assertEquals(TorvivexConfig.getWebUrl(), shadowOf(view).getLastLoadedUrl());
		// The web address is on the loopback host, not a remote forum.
		assertTrue(TorvivexConfig.getWebUrl().startsWith("http://127.0.0.1:"));
		d.click(R.id.web_btn_left);
		d.run(300);
		assertTrue(web.isFinishing());
	}
}
