package com.torvivex.client.tools;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.torvivex.client.im.ImFixture;
import com.torvivex.client.im.ImPeer;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;

import am.imsdk.t.DTTool;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;
import imsdk.data.group.IMMyselfGroup;
import imsdk.views.IMGroupChatView;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * An example of the IM SDK's group chat view (imsdk.views.IMGroupChatView), which the SDK offers
 * an app and no screen of this app hosts: starts the IM stand-in, inits the SDK with the key given
 * as -Dim.key (without one the SDK's key error is printed), logs in two users (the SDK's own and a
 * second one on a connection of its own), makes a group of both and shows the view in a plain
 * Activity, where a text goes out and one comes in. Screens are printed as the start command does.
 */
@RunWith(AppTestRunner.class)
public class GroupChatExample {
	@Test
	public void show() throws Exception {
		imserver.IMServer.start(Files.createTempDirectory("group-chat-example").toFile());
		AppDriver d = new AppDriver();
		// Without a key the init fails and the example ends after printing the SDK's error.
		if (!IMMyself.init(d.app, System.getProperty("im.key"), null)) {
			System.out.println("IMMyself.init: " + IMSDK.getLastError());
			return;
		}
		System.out.println("alice logs in: " + ImFixture.register(d, "alice", "secret1"));
		// Registered under the same app key as the SDK, so both users are in one app.
		ImPeer bob = ImPeer.register(IMMyself.getAppKey(), "bob", "secret1");
		// Group calls wait until the SDK's group part is initialized.
		ImFixture.until(d, 10000, IMMyselfGroup::isInitialized);
		ImFixture.Result group = new ImFixture.Result();
		IMMyselfGroup.createGroup("friends", group);
		System.out.println("group created: " + group.await(d, 10000));
		// A created group's result is its id.
		String groupId = (String) group.result;
		ImFixture.Result added = new ImFixture.Result();
		IMMyselfGroup.addMember("bob", groupId, added);
		System.out.println("bob added: " + added.await(d, 10000));

		// the plain Activity, declared in the app as an app hosting the view would
		android.content.pm.ActivityInfo plain = new android.content.pm.ActivityInfo();
		plain.packageName = d.app.getPackageName();
		plain.name = Activity.class.getName();
		org.robolectric.Shadows.shadowOf(d.app.getPackageManager()).addOrUpdateActivity(plain);
		Activity host = d.start(new Intent(d.app, Activity.class));
		IMGroupChatView chat = new IMGroupChatView(host, groupId);
		host.setContentView(chat);
		chat.setTitleBarVisible(true);
		d.run(300);
		System.out.print(d.screen());

		((EditText) chat.findViewById(id(d, "im_chat_input"))).setText("hello bob");
		d.click(id(d, "im_chat_send_btn"));
		JsonObject got = null;
		// Polls every 100 ms for up to 8 s; got stays null if nothing arrives.
		for (long t = 0; t < 8000 && (got = bob.teamMsg(0, 10)) == null; t += 100) {
			d.run(100);
		}
		System.out.println("bob got: " + (got == null ? null : got.get("msgcontent").getAsString()));
		// The second user addresses the team whose id comes from the group id.
		bob.sendTeamMsg(DTTool.getTeamIDFromGroupID(groupId), 0, "hi alice");
		ImFixture.until(d, 8000, () -> d.screen().contains("hi alice"));
		System.out.print(d.screen());
		// Closes the second user's own connection.
		bob.close();
	}

	/**
	 * Looks up the app's ids only; Android's are not tried here.
	 */
	private static int id(AppDriver d, String name) {
		return d.app.getResources().getIdentifier(name, "id", d.app.getPackageName());
	}
}
