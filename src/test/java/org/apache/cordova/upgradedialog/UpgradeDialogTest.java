/*
 * Tests UpgradeDialog's update download against a local HttpServer. serve registers a handler for
 * the update path and sends Java's plain HTTP traffic to it through the proxy system properties,
 * and stopServer undoes both after each test. On success the plugin shows a progress dialog, saves
 * the body in external storage, passes the saved path to the page through a javascript: URL, and
 * can then start an installer for the file. On failure the progress dialog is replaced by an error
 * alert whose button answers 0.
 */
package org.apache.cordova.upgradedialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.neusoft.haiyang.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.apache.cordova.JsBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {

	private HttpServer server;

	/** The update server's stand-in on this machine; the URL fixed in the code reaches it as an HTTP proxy. */
	private void serve(int status, byte[] body) throws Exception {
		// Port 0 picks a free port, which is read back below for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Through a proxy the request line carries the full URL, and the server matches its path
		// against this context, so the path must equal the one the plugin requests.
		server.createContext("/mw690/upgrade&690", exchange -> {
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// Only the http.* properties are set, so only plain HTTP requests are redirected.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		// System properties outlive the test, so without this later tests would send their HTTP
		// traffic to a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	@Test
	public void downloadsTheUpdateAndTellsThePage() throws Exception {
		// 3000 bytes cycling through 0 to 255, so a truncated or shuffled copy fails the byte
		// comparison.
		byte[] update = new byte[3000];
		for (int i = 0; i < update.length; i++) {
			update[i] = (byte) i;
		}
		serve(200, update);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		JsBridge bridge = new JsBridge(activity);

		bridge.exec("UpgradeDialog", "showUpgradeDialog", "cb1", "[]");

		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(com.neusoft.haiyang.R.string.updating), shadowOf(progress).getMessage());
		WebView page = (WebView) bridge.webView.getEngine().getView();
		File saved = new File(Environment.getExternalStorageDirectory(), "upgrade&690");
		// The plugin reports the saved path by loading this javascript: URL into the web view, so
		// the test compares the last loaded URL.
		String call = "javascript: uploadFilePath( '" + saved.getAbsolutePath() + "' )";
		// Waiting until the path call has been made and the progress dialog has closed ensures the
		// download thread is done before the file is read.
		JsBridge.await(() -> call.equals(shadowOf(page).getLastLoadedUrl()) && !progress.isShowing());
		assertArrayEquals(update, Files.readAllBytes(saved.toPath()));

		((UpgradeDialog) bridge.webView.getPluginManager().getPlugin("UpgradeDialog"))
				.startUpdateClient(saved.getAbsolutePath());
		// startUpdateClient is called directly on the registered plugin instance, and its install
		// intent views the saved file's URI.
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(saved), install.getData());
	}

	@Test
	public void aFailedDownloadShowsAnErrorThatAnswersZero() throws Exception {
		// A 500 status with an empty body makes the download fail.
		serve(500, new byte[0]);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		JsBridge bridge = new JsBridge(activity);

		bridge.exec("UpgradeDialog", "showUpgradeDialog", "cb1", "[]");

		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The loop polls until some other alert has become the latest, which shows the progress
		// dialog was replaced by the error alert.
		JsBridge.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertFalse(progress.isShowing());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络连接异常，请稍后重试", shadowOf(error).getMessage());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The error alert's button answers with success status 1 and value 0, not with an error
		// status, and awaitJs pumps the looper until that answer arrives.
		assertEquals("cordova.callbackFromNative('cb1',true,1,[0],false);", bridge.awaitJs());
	}
}
