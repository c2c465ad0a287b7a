package com.torvivex.client.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvivex.client.im.ImPeer;
import com.torvivex.client.test.AppTestRunner;

import imsdk.emoticon.FrameAnimationDrawable;
import imsdk.util.ImageFileManager;
import imsdk.views.IMEmotionTextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class EmoticonChatTest extends ChatFixture {
	/**
	 * With the emoticon bundle in place: the panel shows the faces, a click puts a face code into
	 * the box and it goes out; a received face shows as an image, first static, then animated.
	 */
	@Test
	public void emoticonsStaticAndAnimated() throws Exception {
		ImPeer bob = peer("bob");
		// getGifDir is used on the next line, so the app context is set first.
		ImageFileManager.setAppContext(d.app);
		// The bundle is written before the chat opens, so the screen finds the faces already on
		// the device.
		EmoticonFiles.write(new File(ImageFileManager.getGifDir()));
		openChat(bob.cid, "Bob");

		d.click(id("im_chat_face_btn"));
		d.run(200);
		assertEquals(View.VISIBLE, view("im_chat_emotion_panel").getVisibility());
		ImageButton face = (ImageButton) view("emo_1");
		assertNotNull(face.getDrawable());
		face.performClick();
		d.run(100);
		// Page 1, code 1, as EmoticonFiles writes the first face.
		assertEquals("{/fac:1.1}", ((EditText) view("im_chat_input")).getText().toString());
		d.click(id("im_chat_send_btn"));
		assertEquals("{/fac:1.1}", got(bob, TEXT, 5000).get("msgcontent").getAsString());

		say(bob, TEXT, "hi {/fac:1.2}");
		until(() -> rows().contains("< hi {/fac:1.2}"), 5000);
		// The span starts with a static image and turns animated later, hence a second wait.
		until(() -> drawable(received()) instanceof FrameAnimationDrawable, 5000);
		FrameAnimationDrawable anim = (FrameAnimationDrawable) drawable(received());
		// Two frames, as EmoticonFiles.gif writes each face.
		assertEquals(2, anim.getNumberOfFrames());
		assertTrue(anim.isRunning());

		// the same text without animation, as IMEmotionTextView shows it
		IMEmotionTextView still = new IMEmotionTextView(d.current());
		still.setStaticEmotionText("hi {/fac:1.2}");
		assertTrue(drawable(still) instanceof BitmapDrawable);
	}

	/**
	 * The first chat screen, opened before the bundle is on the device, starts its download; a
	 * face received once the bundle has arrived shows as an image.
	 */
	@Test
	public void faceReceivedInTheChatThatDownloadedTheBundle() throws Exception {
		ImPeer bob = peer("bob");
		openChat(bob.cid, "Bob");
		// The delete key's image is treated as the last file the download writes, so its presence
		// means the bundle has arrived.
		File last = new File(ImageFileManager.getGifDir(), "emoticon_delete_button@2x.png");
		until(last::isFile, 15000);
		// This code is not one EmoticonFiles writes, so it must come from the downloaded bundle.
		say(bob, TEXT, "{/fac:f07.gif}");
		until(() -> rows().contains("< {/fac:f07.gif}"), 5000);
		until(() -> drawable(received()) != null, 5000);
	}

	/** The content view of the received row. */
	private TextView received() {
		for (int i = 0; i < list().getChildCount(); i++) {
			View row = list().getChildAt(i);
			// The first row whose left side is visible is taken as the received message.
			if (row.findViewById(id("left_container")).getVisibility() == View.VISIBLE) {
				return (TextView) row.findViewById(id("left_content_tv"));
			}
		}
		return null;
	}

	/** The drawable of the text's first image span, or null. */
	private static Drawable drawable(TextView v) {
		if (v == null || !(v.getText() instanceof Spanned)) {
			return null;
		}
		Spanned s = (Spanned) v.getText();
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		// Only the first image span is looked at.
		return spans.length == 0 ? null : spans[0].getDrawable();
	}
}
