package com.torvivex.client.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torvivex.client.im.ImPeer;
import com.torvivex.client.im.ImVoiceTest;
import com.torvivex.client.test.AppTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class PhotoVoiceChatTest extends ChatFixture {
	/** A photo picked on the chat screen reaches the other user; his photo shows in the list. */
	@Test
	public void photosBothWays() throws Exception {
		ImPeer bob = peer("bob");
		Activity chat = openChat(bob.cid, "Bob");
		// IMMyself.sendBitmap refuses a user whose uid the SDK has not looked up yet (a text does)
		send("a photo for you");
		got(bob, TEXT, 5000);
		pastSendRateLimit();

		pickPhoto(chat);
		JsonObject content = ImPeer.content(got(bob, PHOTO, 15000));
		assertEquals(40, content.get("width").getAsInt());
		until(() -> image("content_right_image") != null, 3000);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		JsonObject photo = new JsonObject();
		photo.addProperty("fileID", imserver.IMServer.get().putFile(bytes.toByteArray()));
		photo.addProperty("width", 50);
		photo.addProperty("height", 20);
		say(bob, PHOTO, photo.toString());
		until(() -> image("content_left_image") != null, 15000);
		assertEquals(50, image("content_left_image").getWidth());
	}

	/** A photo to a user the server doesn't know yet fails and shows resend; resend delivers the photo. */
	@Test
	public void failedPhotoResentAsAPhoto() throws Exception {
		String carolId = unique("carol");
		Activity chat = openChat(carolId, "Carol");
		pickPhoto(chat);
		until(() -> view("right_resend_iv") != null && view("right_resend_iv").getVisibility() == View.VISIBLE, 15000);

		ImPeer carol = ImPeer.register(KEY, carolId, PASSWORD);
		peers.add(carol);
		// a text makes the SDK look her up, which a photo needs
		pastSendRateLimit();
		send("are you there");
		got(carol, TEXT, 5000);
		pastSendRateLimit();
		assertTrue(view("right_resend_iv").performClick());
		assertEquals(40, ImPeer.content(got(carol, PHOTO, 15000)).get("width").getAsInt());
	}

	/** Presses the photo button and picks a 40 x 30 picture. */
	private void pickPhoto(Activity chat) throws Exception {
		d.click(id("im_chat_photo_btn"));
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File png = new File(chat.getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	/**
	 * Hold-to-talk records and sends a voice message; his voice message shows with its length.
	 * Robolectric's recorder writes no sound: what a recording leaves in its file is written by
	 * ImVoiceTest.speak, as in the SDK's own voice test.
	 */
	@Test
	public void voiceBothWays() throws Exception {
		ImPeer bob = peer("bob");
		openChat(bob.cid, "Bob");

		JsonObject voice = new JsonObject();
		voice.addProperty("fileID", imserver.IMServer.get().putFile(ImVoiceTest.AMR));
		voice.addProperty("durationInMilliSeconds", 3000);
		voice.addProperty("format", "AMR_NB");
		say(bob, AUDIO, voice.toString());
		until(() -> rows().contains("< 3\""), 8000);
		View audio = view("chatting_item_left_audio");
		assertEquals(View.VISIBLE, audio.getVisibility());

		d.click(id("im_chat_voice_btn"));
		d.run(100);
		View talk = view("im_chat_record_btn");
		assertEquals(View.VISIBLE, talk.getVisibility());
		long down = android.os.SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, 2, 0));
		assertEquals("松开 发送", ((TextView) talk).getText().toString());
		ImVoiceTest.speak();
		long start = System.currentTimeMillis();
		until(() -> System.currentTimeMillis() - start > 1500, 20000); // speaking
		talk.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 2, 2, 0));
		JsonObject sent = ImPeer.content(got(bob, AUDIO, 15000));
		assertArrayEquals(ImVoiceTest.AMR, ImPeer.file(sent.get("fileID").getAsString()));
	}

	/** The bitmap an image view of a shown message row holds, or null (none yet, or the placeholder). */
	private Bitmap image(String idName) {
		for (int i = 0; i < list().getChildCount(); i++) {
			View row = list().getChildAt(i);
			ImageView v = (ImageView) row.findViewById(id(idName));
			View layout = (View) v.getParent();
			if (layout.getVisibility() == View.VISIBLE && v.getDrawable() instanceof BitmapDrawable) {
				return ((BitmapDrawable) v.getDrawable()).getBitmap();
			}
		}
		return null;
	}
}
