package com.torvivex.client.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.torvivex.client.activity.IM_ChatActivity;
import com.torvivex.client.activity.MainActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.activity.UserInfoActivity;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.db.TorvivexDBService;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;
import com.torvivex.client.util.SharedPreUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The "me" page, another user's profile, and chat from a profile. */
@RunWith(AppTestRunner.class)
public class ProfileTest {
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		AppDriver.server();
		d = new AppDriver();
		SharedPreUtil.setFirstVisit(d.app);
	}

	/** Registers a second user and returns its uid (read back from its own profile). */
	private String otherUser(String name) {
		// Registering stores the new user's token and, as the next lines rely on, its profile in
		// the user_info cache, from which the uid is parsed.
		assertEquals(4, UserFixture.register(d, name, "secret1"));
		CacheBean own = (CacheBean) TorvivexDBService.queryData(d.app, "user_info");
		String json = own.getJsonData();
		assertTrue(json, json.contains(name));
		return com.google.gson.JsonParser.parseString(json).getAsJsonObject().get("uid").getAsString();
	}

	private Activity openProfile(String uid) {
		Intent i = new Intent(d.app, UserInfoActivity.class);
		i.putExtra("uid", uid);
		Activity a = d.start(i);
		d.run(1500);
		return a;
	}

	@Test
	public void mePageShowsTheOwnProfile() {
		UserFixture.loginDemo(d);
		Activity main = d.start(new Intent(d.app, MainActivity.class));
		d.run(500);
		d.click(R.id.tab_me);
		d.run(1500);
		String screen = d.screen();
		assertTrue(screen, screen.contains("\"demo\" #user_name"));
		assertTrue(screen, screen.contains("#user_my_space"));
		// the only page holding the profile's fields is the me page
		assertEquals("管理员", ((TextView) main.findViewById(R.id.user_group)).getText().toString());
		assertEquals("7", ((TextView) main.findViewById(R.id.subject)).getText().toString());
	}

	@Test
	public void anotherUsersProfileLeavesTheCachedOwnProfile() {
		String other = UserFixture.newName("bob");
		String uid = otherUser(other);
		// Demo logs in last, so demo is the current user; opening the other profile must not write
		// over demo's cached entry.
		UserFixture.loginDemo(d);
		Activity a = openProfile(uid);
		assertEquals(other, ((TextView) a.findViewById(R.id.user_name)).getText().toString());
		String cached = ((CacheBean) TorvivexDBService.queryData(d.app, "user_info")).getJsonData();
		assertTrue(cached, cached.contains("\"userName\":\"demo\""));
	}

	@Test
	public void invalidTokenAndUnknownUserShowTheServersMessage() {
		// A token the server doesn't know: the profile request is refused and its message is
		// toasted.
		SharedPreUtil.saveToken(d.app, "no-such-token");
		openProfile("1");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		UserFixture.loginDemo(d);
		openProfile("999999");
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chatButtonGoesThroughTheImLoginAndShowsItsError() {
		String uid = otherUser(UserFixture.newName("chat"));
		UserFixture.loginDemo(d);
		Activity a = openProfile(uid);
		// Clears earlier toasts so the check below only sees one raised by the chat button.
		ShadowToast.reset();
		assertTrue(d.click(R.id.user_chat));
		d.run(1000);
		// the placeholder app key is refused by the SDK's key check; the app shows that error
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertEquals(a, d.current());
		// Either no activity was started, or the one started is not the chat screen.
		assertTrue(shadowOf(d.app).peekNextStartedActivity() == null
				|| !IM_ChatActivity.class.getName().equals(shadowOf(d.app).peekNextStartedActivity().getComponent().getClassName()));
	}
}
