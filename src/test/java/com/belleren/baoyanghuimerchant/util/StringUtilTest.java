/*
 * Robolectric tests that check StringUtil's signature for both a Map and a List of NameValuePair,
 * comparing it with an MD5 worked out here from the expected string. They also check which strings
 * isUrl accepts.
 */
package com.belleren.baoyanghuimerchant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request signature (both forms) and the URL check. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	/**
	 * The digest is read as a positive BigInteger and padded to 32 lowercase hex digits, so
	 * leading zero bytes still appear as "00".
	 */
	private static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	@Test
	public void mapSignSortsAndEncodesPairsThenAddsIdAndKey() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("request_content", "login");
		map.put("merchant_name", "王 佳");
		map.put("operate", "POST");
		// Pairs are sorted by name and joined with &, and values are form-encoded as UTF-8. The
		// space becomes +, and each Chinese character becomes three %XX bytes.
		String pairs = "merchant_name=%E7%8E%8B+%E4%BD%B3&operate=POST&request_content=login";
		// With an empty id, only the key string follows the pairs. With "12", the id comes before
		// the key. With "baoyanghui", the map form appends that id in place of the key.
		assertEquals(md5(pairs + "YOUR_SIGN_KEY"), StringUtil.getSignString(map, ""));
		assertEquals(md5(pairs + "12YOUR_SIGN_KEY"), StringUtil.getSignString(map, "12"));
		assertEquals(md5(pairs + "baoyanghui"), StringUtil.getSignString(map, "baoyanghui"));
	}

	@Test
	public void listSignKeepsValuesWithEqualsAndLeavesOutTheBaoyanghuiId() throws Exception {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("b", "x=y"));
		list.add(new BasicNameValuePair("a", ""));
		// "a" sorts before "b", the empty value keeps its "=", and the "=" inside x=y is encoded
		// as %3D.
		String pairs = "a=&b=x%3Dy";
		assertEquals(md5(pairs + "YOUR_SIGN_KEY"), StringUtil.getSignString(list, null));
		assertEquals(md5(pairs + "7YOUR_SIGN_KEY"), StringUtil.getSignString(list, "7"));
		// Unlike the map form, the list form appends nothing at all for this id.
		assertEquals(md5(pairs), StringUtil.getSignString(list, "baoyanghui"));
	}

	@Test
	public void bothSignsKeepTheTrailingEqualsOfAValue() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("a", "YWI=");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("a", "YWI="));
		// The trailing "=" of a value is encoded in both forms, not dropped.
		assertEquals(md5("a=YWI%3DYOUR_SIGN_KEY"), StringUtil.getSignString(map, ""));
		assertEquals(md5("a=YWI%3DYOUR_SIGN_KEY"), StringUtil.getSignString(list, ""));
	}

	@Test
	public void isUrlTakesWebAndFileAddressesOnly() {
		assertTrue(StringUtil.isUrl("http://127.0.0.1:8090/files?file_name=a.png"));
		assertTrue(StringUtil.isUrl("ftp://host/a"));
		// An address without a scheme fails, and so does one with a space.
		assertFalse(StringUtil.isUrl("www.example.com"));
		assertFalse(StringUtil.isUrl("http://host/a b"));
	}
}
