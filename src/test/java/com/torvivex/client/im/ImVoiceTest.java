/*
 * Sends voice in both directions using Robolectric's recorder and player. For sending, the test
 * reaches the SDK's MediaRecorder through reflection, writes the AMR bytes to its output path
 * while it records, and checks that the uploaded file holds exactly those bytes; a cancelled
 * recording sends nothing. For receiving, bob announces a stored file, and the test checks the
 * SDK's notification, the downloaded file and the completion of playback.
 */
package com.torvivex.client.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;

import com.google.gson.JsonObject;
import com.torvivex.client.test.AppTestRunner;

import am.imsdk.model.IMAudioPlayer;
import am.imsdk.model.IMAudioSender;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.serverfile.audio.IMAudiosMgr;
import am.imsdk.t.DTNotificationCenter;
import imsdk.data.IMMyself;
import imserver.IMServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/**
 * Voice. The microphone is Robolectric's MediaRecorder, which records nothing: the test
 * writes the bytes a recording would leave in its output file (the plain stand-in).
 */
@RunWith(AppTestRunner.class)
public class ImVoiceTest extends ImFixture {
	/**
	 * ISO-8859-1 maps each character to exactly one byte, so the array matches the string
	 * character for character.
	 */
	public static final byte[] AMR = "#!AMR\n recorded voice".getBytes(StandardCharsets.ISO_8859_1);

	/** Robolectric's recorder of the current recording. */
	public static ShadowMediaRecorder recorder() throws Exception {
		// The private recorder list is read through reflection, and get(0) takes its first
		// recorder, so a recording must already have been started.
		Field f = IMAudioSender.class.getDeclaredField("mAryAudioRecorders");
		f.setAccessible(true);
		Object rec = ((List<?>) f.get(IMAudioSender.getInstance())).get(0);
		Field m = rec.getClass().getDeclaredField("mMediaRecorder");
		m.setAccessible(true);
		return shadowOf((MediaRecorder) m.get(rec));
	}

	/** Starts recording (the start call runs first), then speaks: the stand-in bytes go to the file. */
	public static void speak() throws Exception {
		ShadowMediaRecorder r = recorder();
		// The recorder must be reading from the microphone and be in the recording state before
		// the bytes are written to its file.
		assertEquals(MediaRecorder.AudioSource.MIC, r.getAudioSource());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, r.getState());
		Files.write(new File(r.getOutputPath()).toPath(), AMR);
	}

	@Test
	public void recordedVoiceIsSentOnStopAndDroppedOnCancel() throws Exception {
		ImPeer bob = peer("bob");
		assertTrue(IMMyself.startRecording(bob.cid));
		speak();
		d.run(600);
		Result sent = new Result();
		IMMyself.stopRecording(false, 10, sent);
		assertEquals("ok", sent.await(this));
		// The test expects voice to travel as msgtype 2, with the format and file id inside the
		// JSON content.
		JsonObject push = bob.userMsg(2, 5000);
		assertNotNull(push);
		JsonObject content = ImPeer.content(push);
		assertEquals("AMR_NB", content.get("format").getAsString());
		assertArrayEquals(AMR, ImPeer.file(content.get("fileID").getAsString()));

		// cancel: nothing goes out
		assertTrue(IMMyself.startRecording(bob.cid));
		speak();
		IMMyself.stopRecording(true, 10, new Result());
		// After the cancel, 1500 ms of app time pass, which would give any upload a chance to go
		// out before the check for no voice push.
		d.run(1500);
		assertNull(bob.userMsg(2, 500));
	}

	@Test
	public void receivedVoiceIsDownloadedAndPlays() throws Exception {
		ImPeer bob = peer("bob");
		final IMUserMsg[] got = new IMUserMsg[1];
		// The observer grabs the IMUserMsg that the SDK posts under "IMReceiveAudio".
		DTNotificationCenter.getInstance().addObserver("IMReceiveAudio", (o, data) -> got[0] = (IMUserMsg) data);
		String fid = IMServer.get().putFile(AMR);
		bob.sendUserMsg(me, 2,
				"{\"fileID\":\"" + fid + "\",\"durationInMilliSeconds\":2400,\"format\":\"AMR_NB\"}");
		assertTrue(await(() -> got[0] != null, 15000));
		assertEquals(bob.cid, got[0].mFromCustomUserID);
		// A duration of 2400 ms is expected to report as 2 seconds.
		assertEquals(2, IMAudioPlayer.getInstance().getDurationInSeconds(got[0]));

		String path = IMAudiosMgr.getInstance().getAudio(fid).getLocalFullPath();
		assertArrayEquals(AMR, Files.readAllBytes(new File(path).toPath()));
		// Robolectric's player only plays a data source whose media info has been registered; here
		// that is 800 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(800, 0));
		final boolean[] done = new boolean[1];
		assertTrue(IMAudioPlayer.getInstance().play(got[0], mp -> done[0] = true));
		// The completion callback sets done once the shadow player reaches the 800 ms end, well
		// inside the 3000 ms wait.
		assertTrue(await(() -> done[0], 3000));
	}
}
