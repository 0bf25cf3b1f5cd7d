/*
 * Checks the sign RequestUrl adds to a built path. The test rebuilds it from the decoded query by
 * joining name and value for every parameter but sign, in TreeMap order. It lower-cases the whole
 * string and compares its 32-digit hex MD5.
 */
package com.dalvaren.aslib.http;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class RequestUrlTest {

	@Test
	public void pathCarriesTheSignOfTheSortedLowerCasedParameters() throws Exception {
		RequestUrl.initialize(RuntimeEnvironment.getApplication(), "AppId", "Key", "2.0.0");
		String path = new RequestUrl().setControlName("Order").setActionName("GetOrders")
				.put("pageIndex", 2).put("SearchKey", "张三 AB").build().getPath();

		Uri uri = Uri.parse("http://h/" + path);
		assertEquals("/Order/GetOrders", uri.getPath());
		TreeMap<String, String> params = new TreeMap<String, String>();
		for (String name : uri.getQueryParameterNames()) {
			params.put(name, uri.getQueryParameter(name));
		}
		assertEquals("张三 AB", params.get("SearchKey"));
		StringBuilder before = new StringBuilder();
		// TreeMap sorts names case-sensitively, so SearchKey comes before pageIndex, because
		// capitals sort before lower case.
		for (String name : params.keySet()) {
			if (!name.equals("sign")) {
				before.append(name).append(params.get(name));
			}
		}
		byte[] digest = MessageDigest.getInstance("MD5").digest(before.toString().toLowerCase().getBytes("UTF-8"));
		assertEquals(String.format("%032x", new BigInteger(1, digest)), params.get("sign"));
	}
}
