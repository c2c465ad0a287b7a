package com.torvivex.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvivex.client.test.AppDriver;
import com.torvivex.client.test.AppTestRunner;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ImProbeTest {
	@Test
	public void probe() throws Exception {
		imserver.IMServer.start(java.nio.file.Files.createTempDirectory("im").toFile());
		AppDriver d = new AppDriver();
		boolean ok = IMMyself.init(d.app, "abcdefABCDEF012345678901", null);
		System.err.println("init " + ok + " " + IMSDK.getLastError());
		System.err.println("cid " + IMMyself.setCustomUserID("alice") + " pw " + IMMyself.setPassword("secret1") + " " + IMSDK.getLastError());
		final String[] res = new String[1];
		IMMyself.register(10, new IMMyself.OnActionListener() {
			public void onSuccess() { res[0] = "ok"; }
			public void onFailure(String e) { res[0] = "fail " + e; }
		});
		for (int i = 0; i < 100 && res[0] == null; i++) d.run(100);
		System.err.println("register " + res[0] + " status " + IMMyself.getLoginStatus());
		assertEquals("ok", res[0]);
	}
}
