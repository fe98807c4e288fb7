/*
 * Tests UploadMessage's multipart uploads against a local HttpServer that breaks each POST into
 * name=value parts and answers "saved". Before each test, startServer registers the handler,
 * points url at it and sets a cookie for it in the web view's CookieManager. The helpers write
 * temporary photo files and pass the plugin [data JSON text, photo path array text]. The tests
 * check the part names and order for the profile and problem actions, that the cookie is
 * forwarded, and that each failing call answers its own callback without reaching the server.
 */
package org.apache.cordova.uploadmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.neusoft.haiyang.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.JsBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadMessageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private String url;
	private String cookie;
	/** The multipart POST as the business server got it: "name=value" per part, in order. */
	private final List<String> parts = new ArrayList<>();
	private JsBridge bridge;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/upload", exchange -> {
			// Only the first Cookie header is kept, and the tests expect the value set in
			// startServer.
			cookie = exchange.getRequestHeaders().getFirst("Cookie");
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Splitting the body on '--' plus the boundary from Content-Type yields the text
			// before the first part, then one section per part, then the closing tail.
			String[] sections = body.split("--" + type.substring(type.indexOf("boundary=") + 9));
			// Indexes 1 to length-2 skip that first and last piece; with three parts there are
			// five sections, and i runs from 1 to 3.
			for (int i = 1; i < sections.length - 1; i++) {
				String head = sections[i].substring(0, sections[i].indexOf("\r\n\r\n"));
				// The name is the text after the first name=" up to the next quote, which for a
				// file part is the field name that comes before filename.
				String name = head.substring(head.indexOf("name=\"") + 6, head.indexOf('"', head.indexOf("name=\"") + 6));
				// The value starts after the blank line, that is the head plus four CRLF
				// characters, and leaves out the two-character CRLF before the next boundary.
				parts.add(name + "=" + sections[i].substring(head.length() + 4, sections[i].length() - 2));
			}
			byte[] answer = "saved".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
		bridge = new JsBridge(Robolectric.buildActivity(MainActivity.class).setup().get());
		// The cookie is set for the exact URL the requests go to, and
		// uploadsTheProfileWithItsPhoto expects it back as the Cookie header.
		CookieManager.getInstance().setCookie(url, "sid=42");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Each file holds "photo i", so the part values show which file was sent and in what order.
	 */
	private JSONArray photos(int count) throws Exception {
		JSONArray paths = new JSONArray();
		for (int i = 0; i < count; i++) {
			File photo = folder.newFile("photo" + i + ".jpg");
			Files.write(photo.toPath(), ("photo " + i).getBytes(StandardCharsets.UTF_8));
			paths.put(photo.getPath());
		}
		return paths;
	}

	private void send(String callbackId, String action, JSONObject data, JSONArray photos) {
		// Both arguments are JSON text inside the argument array, so data and photos reach the
		// plugin as strings and not as nested objects.
		JSONArray args = new JSONArray().put(data.toString()).put(photos.toString());
		bridge.exec("UploadMessage", action, callbackId, args.toString());
	}

	private String call(String action, JSONObject data, JSONArray photos) throws Exception {
		send("cb1", action, data, photos);
		// The upload answers from another thread, so the result is awaited instead of read at
		// once.
		return bridge.awaitJs();
	}

	/**
	 * httpUrl tells the plugin where to post, and the other keys become form fields.
	 */
	private JSONObject profile() throws Exception {
		return new JSONObject().put("httpUrl", url).put("id", "7").put("mail", "a@example.org").put("province", "辽宁")
				.put("birthday", "1990-01-02").put("occupation", "工程师").put("sex", "男").put("introduction", "你好");
	}

	private JSONObject problem() throws Exception {
		return new JSONObject().put("httpUrl", url).put("title", "漏水").put("content", "三楼").put("reportUserId", "9")
				.put("province", "辽宁");
	}

	@Test
	public void uploadsTheProfileWithItsPhoto() throws Exception {
		String js = call("uploadMessage", profile(), photos(1));

		assertEquals("cordova.callbackFromNative('cb1',true,1,[\"saved\"],false);", js);
		assertEquals("sid=42", cookie);
		// id is sent as userId, the single photo part comes first, and the text fields follow in
		// the order the plugin writes them.
		assertEquals(List.of("uploadFile=photo 0", "userId=7", "mail=a@example.org", "province=辽宁",
				"birthday=1990-01-02", "occupation=工程师", "sex=男", "introduction=你好"), parts);
	}

	@Test
	public void uploadsAProblemWithEachPhotoOnce() throws Exception {
		String js = call("uploadProblemMessage", problem(), photos(3));

		assertEquals("cordova.callbackFromNative('cb1',true,1,[\"saved\"],false);", js);
		// The first photo goes before the text fields and the others after them, each exactly
		// once, so three photos give seven parts.
		assertEquals(List.of("uploadFile=photo 0", "title=漏水", "content=三楼", "reportUserId=9", "province=辽宁",
				"uploadFile=photo 1", "uploadFile=photo 2"), parts);
	}

	@Test
	public void failedUploadsAnswerTheirOwnCallbackWithAnError() throws Exception {
		// A path in the temporary folder that is never created, so reading the file cannot
		// succeed.
		JSONArray missing = new JSONArray().put(new File(folder.getRoot(), "gone.jpg").getPath());
		// Each action is tried once with no photos and once with the missing file, and all four
		// calls must fail before any request reaches the server.
		send("cb1", "uploadMessage", profile(), new JSONArray());
		send("cb2", "uploadMessage", profile(), missing);
		send("cb3", "uploadProblemMessage", problem(), new JSONArray());
		send("cb4", "uploadProblemMessage", problem(), missing);

		StringBuilder js = new StringBuilder();
		// Each poll appends whatever is queued, including the text "null", until splitting on
		// callbackFromNative gives more than four pieces, which means at least four callbacks have
		// arrived: four callbacks give five pieces.
		JsBridge.await(() -> js.append(String.valueOf(bridge.js())).toString().split("callbackFromNative").length > 4);
		for (String callbackId : List.of("cb1", "cb2", "cb3", "cb4")) {
			assertTrue(js.toString(), js.indexOf("callbackFromNative('" + callbackId + "',false,") >= 0);
		}
		// An empty parts list shows that none of the four failing calls reached the server.
		assertEquals(List.of(), parts);
	}
}
