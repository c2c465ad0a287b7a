/*
 * Checks the service-level rules behind posting without driving screens: getForumService turning a
 * forum tree into flat rows and picking a board's theme types, PostMsgService's replies as seen by
 * a Handler on the main looper, and MulUploadPicService's chunked upload. Uploads resume from an
 * offset saved through SharedPreUtil, and the same picture can be uploaded again after a finished
 * upload. Server files that a test changes are read from ForumServer's store and written back in
 * finally.
 */
package com.torvivex.client.post;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.PostDetailDataInfo;
import com.torvivex.client.listener.UploadPicListener;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.service.MulUploadPicService;
import com.torvivex.client.service.PostMsgService;
import com.torvivex.client.service.TailService;
import com.torvivex.client.service.getForumService;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.view.PostBaseView.PostThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import server.DataStore;
import server.ForumServer;

/** The rules the post jobs rest on: board list filtering, theme types, server checks, upload resume. */
@RunWith(com.torvivex.client.test.AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostRulesTest {
	/**
	 * A new driver for each test; its app is the context handed to the services.
	 */
	private AppDriver d;

	@Before
	public void setUp() throws Exception {
		// Called before the driver is built; the return value is not kept, and the store is
		// reached later through ForumServer.get().
		AppDriver.server();
		d = new AppDriver();
	}

	/**
	 * One empty group, one group holding board A (fid 10, one theme type 7 "求助", a sub-board fid
	 * 11 with no types), and a board whose fid is empty; only four rows are expected from it.
	 */
	private static final String TREE = "{\"forumlist\":["
			+ "{\"title\":\"空分区\",\"childrens\":[]},"
			+ "{\"title\":\"分区\",\"childrens\":["
			+ "{\"title\":\"版块A\",\"fid\":\"10\",\"type\":\"forum\",\"threadclass\":[{\"typeid\":\"7\",\"name\":\"求助\"}],"
			+ "\"childrens\":[{\"title\":\"子版\",\"fid\":\"11\",\"type\":\"sub\",\"threadclass\":[]}]},"
			+ "{\"title\":\"无fid\",\"fid\":\"\",\"type\":\"forum\"}]}]}";

	/** Groups are unpickable headers (node 0) and empty ones are left out; boards, sub-boards and theme types nest. */
	@Test
	public void boardListFiltering() throws Exception {
		// Expected order: group header, board A, board A's theme type row, then the sub-board; the
		// empty group and the fid-less board give no row.
		List<HomeChildren> rows = getForumService.transData(TREE);
		assertEquals(4, rows.size());
		assertEquals("分区", rows.get(0).getTitle());
		assertEquals(0, rows.get(0).getNode());
		assertEquals("版块A", rows.get(1).getTitle());
		assertEquals(1, rows.get(1).getNode());
		assertTrue(rows.get(1).isHasChild());
		// A theme type row has an empty type, carries the typeid and its board's fid 10, sits at
		// node 2 and has the path "board > type".
		assertEquals("", rows.get(2).getType());
		assertEquals("7", rows.get(2).getTypeid());
		assertEquals("10", rows.get(2).getFid());
		assertEquals(2, rows.get(2).getNode());
		assertEquals("版块A > 求助", rows.get(2).getPath());
		assertEquals("sub", rows.get(3).getType());
		assertEquals(2, rows.get(3).getNode());
		// the cache may hold the whole reply instead of its data object
		assertEquals(4, getForumService.transData("{\"erron\":\"0\",\"data\":" + TREE + "}").size());
		// Input "null" gives null, not an empty list.
		assertNull(getForumService.transData("null"));

		// The theme types are looked up by fid among the rows: fid 10 finds one, and fid 11 finds
		// none because its threadclass is empty.
		PostDetailDataInfo info = getForumService.getPostDetail(rows, "10");
		assertEquals(1, info.getThemetype().size());
		assertEquals("求助", info.getThemetype().get(0).getTypeName());
		assertEquals(0, getForumService.getPostDetail(rows, "11").getThemetype().size());
	}

	/** What the server refuses, as PostMsgService reports it: code 5 with the server's text. */
	@Test
	public void serverRefusalsAndTokenLoss() throws Exception {
		// Posting needs a stored token, so the login runs first.
		PostFixture.login(d);
		// the app's start (AppConfig.initConfig) gives TailService its context before any post
		TailService.getInstance().getNewTail(d.app);
		// The first reply kept by post carries the server's refusal text in obj: a missing board
		// here, an empty subject on the next line.
		assertEquals("请选择要发帖的版块", post("", "标题", "内容", null).obj);
		assertEquals("标题不能为空", post("2", "", "内容", null).obj);
		// a theme type is taken from the board's list when none was chosen
		DataStore store = ForumServer.get().getStore();
		// The file is saved as a string before being changed, so finally can write back exactly
		// what was there.
		JsonObject forums = store.readObject("forums.json");
		String saved = forums.toString();
		try {
			// The first group's first board gets one theme type, typeid 3, and is written back so
			// the server sees it.
			JsonObject board = forums.getAsJsonArray("forumlist").get(0).getAsJsonObject()
					.getAsJsonArray("childrens").get(0).getAsJsonObject();
			board.add("threadclass", JsonParser.parseString("[{\"typeid\":\"3\",\"name\":\"闲聊\"}]"));
			store.write("forums.json", forums);
			// info is built from the changed tree and no typeid is chosen, so the post must take
			// the board's only type.
			PostDetailDataInfo info = getForumService.getPostDetail(
					getForumService.transData(forums.toString()), board.get("fid").getAsString());
			Message ok = post(board.get("fid").getAsString(), "带分类", "内容", info);
			// What 9 is the success reply, and its obj is the new thread's tid, looked up on the
			// next line.
			assertEquals(9, ok.what);
			assertEquals("3", PostFixture.thread((String) ok.obj).get("typeid").getAsString());
		} finally {
			store.write("forums.json", JsonParser.parseString(saved));
		}
		// An unknown token is refused with what 5, and the stored token is cleared to an empty
		// string.
		SharedPreUtil.saveToken(d.app, "no-such-token");
		assertEquals(5, post("2", "标题", "内容", null).what);
		assertEquals("", SharedPreUtil.getToken(d.app));
	}

	/**
	 * Posts through PostMsgService with a Handler on the main looper and returns the first reply
	 * whose what is not 1, 3 or 8, waiting up to 8 s; if none arrives, got.get(0) throws.
	 */
	private Message post(String fid, String subject, String message, PostDetailDataInfo info) {
		final List<Message> got = new ArrayList<>();
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != 1 && msg.what != 3 && msg.what != 8) {
					// Message.obtain(msg) copies the message, because the looper recycles the
					// original once handleMessage returns.
					got.add(Message.obtain(msg));
				}
			}
		};
		PostThread t = new PostThread();
		t.setFid(fid);
		t.setSubject(subject);
		t.setMessage(message);
		// initService gives the service the app context before postMsg uses it.
		PostMsgService.getInstance().initService(d.app);
		PostMsgService.getInstance().postMsg(h, t, info, null, new HashMap<String, AddPicItemBean>(), null);
		long end = System.currentTimeMillis() + 8000;
		while (got.isEmpty() && System.currentTimeMillis() < end) {
			d.run(100);
		}
		return got.get(0);
	}

	/** An interrupted upload goes on from the offset saved for its file, not from the start. */
	@Test
	public void uploadResumesFromSavedOffset() throws Exception {
		File pic = new File(Environment.getExternalStorageDirectory(), "resume.jpg");
		// Random pixels on every fourth row and column keep the JPEG from compressing small, so
		// the file is larger than two upload chunks (checked below); the fixed seed 6 gives the
		// same file every run.
		Bitmap b = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		Random r = new Random(6);
		for (int y = 0; y < 600; y += 4) {
			for (int x = 0; x < 600; x += 4) {
				b.setPixel(x, y, r.nextInt());
			}
		}
		OutputStream out = new FileOutputStream(pic);
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		AddPicItemBean item = new AddPicItemBean();
		item.setPicPath(pic.getPath());
		item.setAddPic(true);
		item.setPosition(0);
		// A second bean with position -1 follows the picture, as the add slot does in the grid.
		AddPicItemBean addSlot = new AddPicItemBean();
		addSlot.setPosition(-1);
		List<AddPicItemBean> queue = new ArrayList<>();
		queue.add(item);
		queue.add(addSlot);
		final List<String> events = new ArrayList<>();
		// Only start, complete and error are recorded; start also records the progress the item
		// already has.
		MulUploadPicService service = new MulUploadPicService(d.app, queue, new UploadPicListener() {
			public void onUploadPicStart(AddPicItemBean p) {
				events.add("start " + p.getProgress());
			}

			public void onUploadPicProgress(AddPicItemBean p) {
			}

			public void onUploadPicComplete(AddPicItemBean p) {
				events.add("complete");
			}

			public void onUploadPicError(AddPicItemBean p) {
				events.add("error");
			}
		});
		// getUploadPath is already set right after construction; that file is what gets uploaded,
		// and its name is the upload's session id and the key of the saved offset.
		File copy = new File(item.getUploadPath());
		byte[] bytes = Files.readAllBytes(copy.toPath());
		assertTrue(bytes.length > MulUploadPicService.BUF_SIZE * 2);

		// the first chunk went up earlier (marked, so it shows whether it is sent again)
		byte[] first = new byte[MulUploadPicService.BUF_SIZE];
		System.arraycopy(bytes, 0, first, 0, first.length);
		first[0] ^= 0x55;
		// The first chunk is sent by hand with Content-Range "bytes 0-(BUF_SIZE-1)/total", and the
		// server answers 201.
		URL url = new URL(TorvivexConfig.getTorvivexPath("uploadPicPath") + "?uid=1&aid=1");
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "image/jpeg");
		c.setRequestProperty("Session-ID", copy.getName());
		c.setRequestProperty("Content-Range", "bytes 0-" + (first.length - 1) + "/" + bytes.length);
		c.getOutputStream().write(first);
		assertEquals(201, c.getResponseCode());
		// Saving the offset under the upload file's name is what tells the service to go on from
		// BUF_SIZE.
		SharedPreUtil.saveUploadSize(d.app, copy.getName(), first.length);

		assertTrue(service.uploadPic());
		assertEquals(1, item.getUploadStatus());
		// The start progress is 100 * BUF_SIZE / total, in integer division: a chunk of 1000 bytes
		// out of 4000 gives "start 25".
		assertTrue(events.toString(), events.get(0).startsWith("start " + (100 * first.length / bytes.length)));
		// The stored file is named by the last path segment of the image URL the service set on
		// the item.
		File stored = new File(new File(ForumServer.get().getStore().getFilesDir(), "upload"),
				item.getImgUrl().substring(item.getImgUrl().lastIndexOf('/') + 1));
		byte[] got = Files.readAllBytes(stored.toPath());
		// The marker is applied to the local bytes as well, so equality means only the chunks
		// after the saved offset were sent by the service.
		bytes[0] ^= 0x55;
		assertArrayEquals(bytes, got);
	}

	@Test
	public void theSamePictureUploadsAgainAfterAFinishedUpload() throws Exception {
		File pic = new File(Environment.getExternalStorageDirectory(), "again.jpg");
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(android.graphics.Color.RED);
		try (OutputStream out = new FileOutputStream(pic)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		UploadPicListener quiet = new UploadPicListener() {
			public void onUploadPicStart(AddPicItemBean p) {
			}

			public void onUploadPicProgress(AddPicItemBean p) {
			}

			public void onUploadPicComplete(AddPicItemBean p) {
			}

			public void onUploadPicError(AddPicItemBean p) {
			}
		};
		for (int i = 1; i <= 2; i++) {
			AddPicItemBean item = new AddPicItemBean();
			item.setPicPath(pic.getPath());
			item.setAddPic(true);
			List<AddPicItemBean> queue = new ArrayList<>();
			queue.add(item);
			queue.add(new AddPicItemBean());
			assertTrue("upload " + i, new MulUploadPicService(d.app, queue, quiet).uploadPic());
		}
	}
}
