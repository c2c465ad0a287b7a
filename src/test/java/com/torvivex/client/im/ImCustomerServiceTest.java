/*
 * Checks the SDK's customer service module against accounts added directly on the server. One
 * account is added once for the whole class, before any test. Another is added after the module
 * has already loaded its list. Each test first waits for IMSDKCustomerService.isInitialized, then
 * calls request with a Result and reads the info object from Result.result.
 */
package com.torvivex.client.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvivex.client.test.AppTestRunner;

import imsdk.data.customerservice.IMSDKCustomerService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Customer service accounts of the app: the list, a request and the card. */
@RunWith(AppTestRunner.class)
public class ImCustomerServiceTest extends ImFixture {
	/**
	 * nanoTime mod 100000 gives a numeric suffix of at most five digits.
	 */
	static final String CS = "kefu_" + System.nanoTime() % 100000;

	@BeforeClass
	public static void customerService() throws Exception {
		server().addCustomerService(KEY, CS, "cspass1", "Helper Hu", "help@example.org", "010-123");
	}

	@Test
	public void listRequestAndInfo() {
		assertTrue(await(IMSDKCustomerService::isInitialized, 10000));
		// The list as loaded is the failure message, so a missing id shows what the module
		// actually holds.
		assertTrue(String.valueOf(IMSDKCustomerService.getList()),
				await(() -> IMSDKCustomerService.getList().contains(CS), 10000));

		Result r = new Result();
		IMSDKCustomerService.request(CS, 10, r);
		assertEquals("ok", r.await(this));
		IMSDKCustomerService.IMCustomerServiceInfo card = (IMSDKCustomerService.IMCustomerServiceInfo) r.result;
		assertEquals(CS, card.getID());
		assertEquals("Helper Hu", card.getNickName());
		assertEquals("help@example.org", IMSDKCustomerService.getCustomerServiceInfo(CS).getEmail());
	}

	@Test
	public void requestOfAnAccountAddedAfterTheListLoaded() throws Exception {
		assertTrue(await(IMSDKCustomerService::isInitialized, 10000));
		String late = unique("kefu");
		// This account is created after the module initialized. request must still return its
		// card, here with the nickname set on the server.
		server().addCustomerService(KEY, late, "cspass2", "Helper Li", "li@example.org", "010-456");

		Result r = new Result();
		IMSDKCustomerService.request(late, 10, r);
		assertEquals("ok", r.await(this));
		assertEquals("Helper Li", ((IMSDKCustomerService.IMCustomerServiceInfo) r.result).getNickName());
	}

	@Test
	public void illegalCustomerServiceIdIsRefused() {
		assertTrue(await(IMSDKCustomerService::isInitialized, 10000));
		Result r = new Result();
		// An id containing a space is refused, and the SDK's own error text reaches onFailure.
		IMSDKCustomerService.request("no such", 10, r);
		assertEquals("failed: customerServiceID不得包含空格", r.await(this));
	}
}
