/*
 * Checks how ResultObject reads the server's reply envelope. One instance is reused, so each parse
 * sees the state the previous one left. Data comes back only when result.resultCode is 0. A body
 * that is not JSON leaves the earlier code and message in place.
 */
package com.lorretro.app.httpmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The reply envelope every screen reads: data only for code 0, and code and message as the last
 * parse left them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultObjectTest {

	@Test
	public void dataOnlyForCodeZeroAndTheCodeOfTheLastReply() throws Exception {
		// A single instance on purpose: getResultCode and getResultMsg report whatever the latest
		// parse stored, not a fresh value.
		ResultObject r = new ResultObject();
		assertEquals("b", r.parseJson("{\"result\":{\"resultCode\":0,\"resultMsg\":\"ok\"},\"data\":{\"a\":\"b\"}}").getString("a"));
		// Code 1 gives null even though a data object is present, so callers must not read data on
		// a nonzero code.
		assertNull(r.parseJson("{\"result\":{\"resultCode\":1,\"resultMsg\":\"用户名或密码错误\"},\"data\":{\"a\":\"b\"}}"));
		assertEquals(1, r.getResultCode());
		assertEquals("用户名或密码错误", r.getResultMsg());
		// parseJsonArray and parseJsonString apply the same code check to array and string data.
		assertEquals(2, r.parseJsonArray("{\"result\":{\"resultCode\":0,\"resultMsg\":\"\"},\"data\":[1,2]}").length());
		assertEquals("12", r.parseJsonString("{\"result\":{\"resultCode\":0,\"resultMsg\":\"\"},\"data\":\"12\"}"));
		assertEquals(0, r.getResultCode());
	}

	@Test
	public void aBrokenReplyGivesNullAndKeepsTheEarlierCode() {
		ResultObject r = new ResultObject();
		r.parseJson("{\"result\":{\"resultCode\":3,\"resultMsg\":\"请先登录\"}}");
		// A non-JSON body returns null and leaves the code at 3 from the reply before it.
		assertNull(r.parseJson("<html>502</html>"));
		assertEquals(3, r.getResultCode());
		// Code 0 with no data key still returns null, but the code becomes 0. A null result on its
		// own does not mean the server refused.
		assertNull(r.parseJson("{\"result\":{\"resultCode\":0,\"resultMsg\":\"\"}}"));
		assertEquals(0, r.getResultCode());
	}
}
