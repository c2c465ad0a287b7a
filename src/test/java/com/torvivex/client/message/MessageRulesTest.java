/*
 * Calls the message services directly, without screens, against the server's messages.json. Each
 * result is read from the Recorder handler as the first message whose what is neither 1 nor 3.
 * Each test runs on a freshly reset store with the demo user logged in, so unread states changed
 * by one test never reach the next. On success the tests expect what 4 with a bean in obj, and
 * other codes for paging past the end, a rejected token or an unknown notice.
 */
package com.torvivex.client.message;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.google.gson.JsonArray;
import com.torvivex.client.bean.MyThreadsMsgBean;
import com.torvivex.client.bean.NoticeNumBean;
import com.torvivex.client.bean.SystemMsgsBean;
import com.torvivex.client.service.MyMessageService;
import com.torvivex.client.service.NoticeService;
import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;
import com.torvivex.client.util.SharedPreUtil;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.DataStore;

/** The rules the messages page rests on: paging, unread counts, the notice list, a rejected token. */
@RunWith(AppTestRunner.class)
public class MessageRulesTest {
	private DataStore store;
	private AppDriver d;
	private MessageFixture.Recorder h;

	/**
	 * The reset runs before login so that every test starts from the fixture's two unread replies
	 * and one unread notice, whatever an earlier test marked read on the server.
	 */
	@Before
	public void setUp() throws Exception {
		store = AppDriver.server().getStore();
		d = new AppDriver();
		MessageFixture.reset(store);
		MessageFixture.login(d);
		h = new MessageFixture.Recorder();
	}

	/**
	 * The unread-count tests share this helper. Because await clears the recorded messages once it
	 * returns, each call reads only the count result its own request produced.
	 */
	private NoticeNumBean counts() {
		MyMessageService.getNoticeNum(d.app, h);
		Message m = h.await(d);
		assertEquals(4, m.what);
		return (NoticeNumBean) m.obj;
	}

	@Test
	public void repliesComeInPagesOfTenWithTheirPageNumber() throws Exception {
		JsonArray replies = new JsonArray();
		for (int i = 1; i <= 25; i++) {
			replies.add(MessageFixture.reply(String.valueOf(i), "1", "2", "alice", "第" + i + "条回复",
					1357000000000L + i * 60000L, 1));
		}
		MessageFixture.write(store, replies, new JsonArray());
		MyMessageService service = new MyMessageService(d.app);

		// Reply i has a dateline of base plus i minutes, so newest first, page 1 holds replies 25
		// to 16, page 2 holds 15 to 6 and page 3 holds 5 to 1. That makes 25 replies fill three
		// pages.
		service.getMsg(h, "2");
		Message m = h.await(d);
		assertEquals(4, m.what);
		MyThreadsMsgBean page2 = (MyThreadsMsgBean) m.obj;
		assertEquals("2", page2.getNowPage());
		assertEquals("3", page2.getTotalPage());
		assertEquals(10, page2.getMyThreadsMsgBean().size());
		// newest first: page 2 starts with the 15th newest, reply 15
		assertEquals("第15条回复", page2.getMyThreadsMsgBean().get(0).getNote());

		service.getMsg(h, "3");
		assertEquals(5, ((MyThreadsMsgBean) h.await(d).obj).getMyThreadsMsgBean().size());

		// Page 4 lies past the last of the three pages, and for it the test expects code 8 instead
		// of a bean.
		service.getMsg(h, "4");
		assertEquals(8, h.await(d).what);
	}

	@Test
	public void unreadCountsGoDownWhenRead() {
		NoticeNumBean before = counts();
		assertEquals(2, before.getMypost());
		assertEquals(1, before.getPm());

		// the reply list shows the replies: they count as read afterwards
		new MyMessageService(d.app).getMsg(h, "1");
		// The listed beans keep their news flags as they were fetched, newest first: the two
		// unread replies, then the read one. Only the count asked for afterwards drops to 0.
		MyThreadsMsgBean replies = (MyThreadsMsgBean) h.await(d).obj;
		assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(replies.getMyThreadsMsgBean().get(0).getNews(),
				replies.getMyThreadsMsgBean().get(1).getNews(), replies.getMyThreadsMsgBean().get(2).getNews()));
		assertEquals(0, counts().getMypost());

		// a notice is read when its detail is opened
		new NoticeService(d.app).getMsg(h, "101");
		assertEquals(4, h.await(d).what);
		NoticeNumBean after = counts();
		assertEquals(0, after.getMypost());
		assertEquals(0, after.getPm());
	}

	@Test
	public void noticeListIsReadUnderItsOwnName() {
		new MyMessageService(d.app).getNotice(h, "1");
		Message m = h.await(d);
		assertEquals(4, m.what);
		SystemMsgsBean bean = (SystemMsgsBean) m.obj;
		assertEquals("1", bean.getNowPage());
		assertEquals(2, bean.getSystemMsgsBean().size());
		assertEquals("101", bean.getSystemMsgsBean().get(0).getId());
		assertEquals(1, bean.getSystemMsgsBean().get(0).getStatus());
		assertEquals(0, bean.getSystemMsgsBean().get(1).getStatus());
	}

	@Test
	public void rejectedTokenIsClearedAndReported() {
		// The server rejects this token. The service is expected to report 16 and clear the stored
		// token, and the next call, made without a token, reports 16 as well.
		SharedPreUtil.saveToken(d.app, "not-a-token");
		new MyMessageService(d.app).getMsg(h, "1");
		assertEquals(16, h.await(d).what);
		assertEquals("", SharedPreUtil.getToken(d.app));

		MyMessageService.getNoticeNum(d.app, h);
		assertEquals(16, h.await(d).what);
	}

	@Test
	public void unknownNoticeGivesTheServerMessage() {
		// The fixture has no notice 999, so code 7 is expected with the server's error text
		// carried in obj.
		new NoticeService(d.app).getMsg(h, "999");
		Message m = h.await(d);
		assertEquals(7, m.what);
		assertEquals("消息不存在或已被删除", m.obj);
	}
}
