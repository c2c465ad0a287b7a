/*
 * Downloads the emoticon bundle through IMMyselfLocalChatMessageHistory and checks that its bytes
 * equal what the server holds under BUNDLE. Then EmoticonLoader fetches and unpacks it into
 * ImageFileManager's GIF directory, and the result is read as the panel reads it: face.xml parsed,
 * the face code map filled and a bitmap loaded.
 */
package com.torvivex.client.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torvivex.client.test.AppTestRunner;

import imsdk.data.IMMyself;
import imsdk.data.localchatmessagehistory.IMMyselfLocalChatMessageHistory;
import imsdk.util.EmoticonLoader;
import imsdk.util.ImageFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The emoticon bundle from the file stand-in, unpacked and read as the panel reads it. */
@RunWith(AppTestRunner.class)
public class ImEmoticonTest extends ImFixture {
	/**
	 * This is the id under which the server keeps the bundle. ImPeer.file reads the bytes stored
	 * under it for the comparison.
	 */
	static final String BUNDLE = "c00491677735021792154de316703732c531514bce841cfe25872";

	@Test
	public void bundleDownloadsUnpacksAndParses() throws Exception {
		final byte[][] got = new byte[1][];
		final String[] failed = new String[1];
		IMMyselfLocalChatMessageHistory.downloadExpressionFile(new IMMyself.OnActionDownloadProgressListener() {
			@Override
			public void onProgress(double p) {
			}

			@Override
			public void onSuccess(byte[] data) {
				got[0] = data;
			}

			@Override
			public void onFailure(String e) {
				failed[0] = e;
			}
		});
		// The failure text, if any, is the assertion message. The poll ends on either outcome,
		// within 15000 ms.
		assertTrue(String.valueOf(failed[0]), await(() -> got[0] != null || failed[0] != null, 15000));
		assertArrayEquals(ImPeer.file(BUNDLE), got[0]);

		// the loader downloads it again and unpacks it into the GIF directory
		EmoticonLoader.loadExpressions(d.app);
		// ImFixture clears ImageFileManager's statics for each new process. The context must be
		// set again before getGifDir can give a path.
		ImageFileManager.setAppContext(d.app);
		File dir = new File(ImageFileManager.getGifDir());
		// Unpacking runs on after loadExpressions returns, so the test polls up to 15000 ms for
		// one known file before counting the 62 entries.
		assertTrue(await(() -> new File(dir, "emoticon_delete_button@2x.png").isFile(), 15000));
		assertEquals(62, dir.listFiles().length);
		try (InputStream in = new FileInputStream(new File(dir, "face.xml"))) {
			assertTrue(EmoticonLoader.parseFaceXml(in));
		}
		assertTrue(EmoticonLoader.isLoaded());
		assertEquals("f01.gif", EmoticonLoader.getFaceCodeMap().get("{/fac:f01.gif}"));
		assertNotNull(EmoticonLoader.loadBitmap("f60.gif"));
		// The file on disk must be exactly 43 bytes, so loadBitmap above read this unpacked file.
		assertEquals(43, Files.size(new File(dir, "f60.gif").toPath()));
	}
}
