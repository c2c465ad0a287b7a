/*
 * Checks the IM SDK's avatar handling against the in-process IMServer. The user's own avatar is
 * uploaded through IMMyselfMainPhoto, and its file id is read back as field p of the baseinfo
 * another user sees. Another user's avatar is set by writing a stored file id into his baseinfo,
 * then requested through IMSDKMainPhoto both at a size and whole. Uploads report to the fixture's
 * Result; avatar requests report to PhotoResult, whose value the tests poll with await.
 */
package com.torvivex.client.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvivex.client.test.AppTestRunner;

import imsdk.data.mainphoto.IMMyselfMainPhoto;
import imsdk.data.mainphoto.IMSDKMainPhoto;
import imserver.IMServer;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Avatars, the own one uploaded and another user's loaded, whole and as a thumbnail. */
@RunWith(AppTestRunner.class)
public class ImAvatarTest extends ImFixture {

	/**
	 * Collects one avatar request's outcome. value is volatile and is written after bitmap and
	 * buffer, so a thread that sees "ok" also sees both of them.
	 */
	static class PhotoResult implements IMSDKMainPhoto.OnBitmapRequestProgressListener {
		volatile String value;
		Bitmap bitmap;
		byte[] buffer;

		@Override
		public void onFailure(String e) {
			// The prefix keeps a failure from ever equalling "ok", and the SDK's message shows in
			// the failed assertion.
			value = "failed: " + e;
		}

		@Override
		public void onProgress(double p) {
		}

		@Override
		public void onSuccess(Bitmap b, byte[] buf) {
			bitmap = b;
			buffer = buf;
			value = "ok";
		}
	}

	@Test
	public void ownAvatarUploadsAndTheOtherUserSeesIt() throws Exception {
		ImPeer bob = peer("bob");
		Result r = new Result();
		IMMyselfMainPhoto.upload(ImPhotoTest.bitmap(64, 48, Color.GREEN), r);
		assertEquals("ok", r.await(this));
		// progress runs from 0 to 1: the upload itself ends short of 1, the last step reaches it
		assertTrue(r.progress.toString(), r.progress.stream().anyMatch(p -> p > 0.5 && p < 1));
		// The last progress report must be exactly 1.0; a delta of 0 allows no rounding.
		assertEquals(1.0, r.progress.get(r.progress.size() - 1), 0);
		// The avatar's file id is read as the other user fetches it, from field p of the baseinfo.
		// The stored file is then decoded to check the width of 64.
		String fid = JsonParser.parseString(bob.info(me, "baseinfo")).getAsJsonObject().get("p").getAsString();
		assertEquals(64, android.graphics.BitmapFactory.decodeByteArray(ImPeer.file(fid), 0, ImPeer.file(fid).length).getWidth());
		assertNotNull(IMMyselfMainPhoto.get());
	}

	@Test
	public void otherUsersAvatarAndThumbnailLoad() throws Exception {
		ImPeer bob = peer("bob");
		byte[] png = ImPhotoTest.png(ImPhotoTest.bitmap(80, 60, Color.YELLOW));
		String fid = IMServer.get().putFile(png);
		JsonObject info = new JsonObject();
		info.addProperty("p", fid);
		info.addProperty("n", "Bob");
		// 0 is the success result of storing the baseinfo that names the avatar file.
		assertEquals(0, bob.setInfo("baseinfo", info.toString()));

		PhotoResult thumb = new PhotoResult();
		// Requests a 40 x 30 picture; after the callback, get with the same cid and size must
		// return a bitmap too.
		IMSDKMainPhoto.request(bob.cid, 40, 30, thumb);
		assertTrue(await(() -> thumb.value != null, 15000));
		assertEquals("ok", thumb.value);
		assertNotNull(thumb.bitmap);
		assertNotNull(IMSDKMainPhoto.get(bob.cid, 40, 30));

		PhotoResult whole = new PhotoResult();
		// The request without a size gives the whole picture: its buffer must equal the stored PNG
		// byte for byte, and get(cid) must have the full width of 80.
		IMSDKMainPhoto.request(bob.cid, 10, whole);
		assertTrue(await(() -> whole.value != null, 15000));
		assertEquals("ok", whole.value);
		assertArrayEquals(png, whole.buffer);
		assertEquals(80, IMSDKMainPhoto.get(bob.cid).getWidth());
	}
}
