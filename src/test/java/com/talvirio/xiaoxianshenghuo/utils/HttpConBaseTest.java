/*
 * Calls HttpConBase's two network methods through a ShopServer proxy that serves a three-product
 * temporary file. setUp saves the proxy properties before useAsProxy changes them, and tearDown
 * puts them back or clears the ones that were unset, so later tests see the JVM's proxy as before.
 */
package com.talvirio.xiaoxianshenghuo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class HttpConBaseTest {
	private static final String API = "http://www.shop.example/?q=xxapi";
	private static final String PRODUCTS = "{\"action\":\"products\",\"page\":\"1\",\"page_size\":\"2\"}";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File data;
	private ShopServer server;
	private String proxyHost;
	private String proxyPort;

	@Before
	public void setUp() throws IOException {
		proxyHost = System.getProperty("http.proxyHost");
		proxyPort = System.getProperty("http.proxyPort");
		data = tmp.newFile("shop-data.json");
		writeData("{\"id\":\"1\",\"salestatus\":\"0\"},{\"id\":\"2\",\"salestatus\":\"1\"},"
				+ "{\"id\":\"3\",\"salestatus\":\"1\"}");
		server = ShopServer.start(data);
		server.useAsProxy();
	}

	@After
	public void tearDown() {
		server.stop();
		restore("http.proxyHost", proxyHost);
		restore("http.proxyPort", proxyPort);
	}

	@Test
	public void errorsOfTheServerReachTheCaller() throws Exception {
		// An unknown action still returns a body, and the error arrives inside it as error_code
		// 1001 rather than as an exception.
		JSONObject j = new JSONObject(HttpConBase.getJsonByPost(API, "{\"action\":\"nope\"}", "utf-8"));
		assertEquals("1001", j.getString("error_code"));
		try {
			HttpConBase.getJsonByPost("http://www.shop.example/?q=other", PRODUCTS, "utf-8");
			fail("a 404 must throw");
		} catch (IOException expected) {
		}
	}

	@Test
	public void nothingAnsweringFailsBothCalls() throws Exception {
		// Opening and then closing a socket yields a port that nothing listens on, so the proxy
		// connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		System.setProperty("http.proxyPort", String.valueOf(closedPort));
		try {
			HttpConBase.getJsonByPost(API, PRODUCTS, "utf-8");
			fail("a refused connection must throw");
		} catch (IOException expected) {
		}
		// The stream call reports the same failure as null instead of throwing.
		assertNull(HttpConBase.getInputStreamFromUrl("http://img.shop.example/p1.png"));
	}

	private void writeData(String products) throws IOException {
		Files.write(data.toPath(), ("{\"products\":[" + products + "]}").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A null value means the property was unset before the test, so it is cleared rather than set
	 * to null.
	 */
	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}
}
