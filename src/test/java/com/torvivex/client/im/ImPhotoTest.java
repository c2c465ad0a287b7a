/*
 * Sends bitmaps in both directions through the file store. A sends a generated bitmap to bob, and
 * the test decodes the uploaded bytes from the store. bob announces a PNG that is already in the
 * store, and the test checks the order of the SDK's listener events and the size of the shown
 * bitmap. The two helpers build solid-colour bitmaps and their PNG bytes; peer, me and await come
 * from ImFixture.
 */
package com.torvivex.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.gson.JsonObject;
import com.torvivex.client.test.AppTestRunner;

import imsdk.data.IMMyself;
import imserver.IMServer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Photos both ways through the file stand-in, with progress. */
@RunWith(AppTestRunner.class)
public class ImPhotoTest extends ImFixture {

	/**
	 * A single fill colour keeps the image trivial, so only its width and height are under test.
	 */
	static Bitmap bitmap(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	static byte[] png(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality argument of 100.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void sendBitmapUploadsAndTheOtherUserGetsIt() throws Exception {
		ImPeer bob = peer("bob");
		Result r = new Result();
		IMMyself.sendBitmap(bitmap(40, 30, Color.RED), bob.cid, 10, r);
		assertEquals("ok", r.await(this));
		assertTrue("progress reported", !r.progress.isEmpty());
		// The test expects photos to travel as msgtype 3, with the file id inside the JSON
		// content.
		JsonObject push = bob.userMsg(3, 5000);
		assertNotNull("photo message pushed", push);
		String fid = ImPeer.content(push).get("fileID").getAsString();
		// The decoded dimensions must match the 40 x 30 bitmap that was sent.
		Bitmap got = BitmapFactory.decodeByteArray(ImPeer.file(fid), 0, ImPeer.file(fid).length);
		assertEquals(40, got.getWidth());
		assertEquals(30, got.getHeight());
	}

	@Test
	public void receivedPhotoIsAnnouncedDownloadedAndShown() throws Exception {
		ImPeer bob = peer("bob");
		final List<String> events = new ArrayList<>();
		// A one-element array gives the anonymous listener a slot it can write into from inside
		// its callback.
		final Bitmap[] shown = new Bitmap[1];
		IMMyself.setOnReceiveBitmapListener(new IMMyself.OnReceiveBitmapListener() {
			@Override
			public void onReceiveBitmapMessage(String transID, String from, long t) {
				events.add("message " + from);
			}

			@Override
			public void onReceiveBitmap(Bitmap bitmap, String transID, String from, long t) {
				shown[0] = bitmap;
				events.add("bitmap " + from);
			}

			@Override
			public void onReceiveBitmapProgress(double progress, String transID, String from, long t) {
				events.add("progress");
			}
		});
		byte[] png = png(bitmap(20, 10, Color.BLUE));
		String fid = IMServer.get().putFile(png);
		// The content mimics a sent photo: the store's file id plus the width and height of the 20
		// x 10 PNG.
		bob.sendUserMsg(me, 3, "{\"fileID\":\"" + fid + "\",\"width\":20,\"height\":10}");
		assertTrue(events.toString(), await(() -> shown[0] != null, 15000));
		// The announcement must be the first event, ahead of any progress event and the bitmap
		// itself.
		assertEquals("message " + bob.cid, events.get(0));
		assertTrue(events.toString(), events.contains("progress"));
		assertEquals(20, shown[0].getWidth());
	}
}
