/*
 * Lets Robolectric tests call plugins through the activity's real PluginManager and read results
 * from the web view's native-to-JS queue instead of from a live page. The constructor must run
 * after the activity is set up, because it takes appView and reaches the private queue by
 * reflection. js pops what is queued, and await pumps the main looper so results posted from
 * background threads can arrive.
 */
package org.apache.cordova;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Test helper: calls a plugin of a started CordovaActivity as the JS bridge does, and reads what reaches JS. */
public class JsBridge {
	public final CordovaWebViewImpl webView;
	private final NativeToJsMessageQueue queue;

	public JsBridge(CordovaActivity activity) throws ReflectiveOperationException {
		webView = (CordovaWebViewImpl) activity.appView;
		// The queue field is private in CordovaWebViewImpl, so reflection is the only way to reach
		// it.
		Field field = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
		field.setAccessible(true);
		queue = (NativeToJsMessageQueue) field.get(webView);
		queue.setBridgeMode(0); // no-op mode: results wait in the queue
	}

	/**
	 * arguments is JSON array text, which the plugin manager parses just as it does for a call
	 * from the page.
	 */
	public void exec(String service, String action, String callbackId, String arguments) {
		webView.getPluginManager().exec(service, action, callbackId, arguments);
	}

	/** What the queue holds for JS now, e.g. cordova.callbackFromNative('cb1',true,1,["Test"],false); or null. */
	public String js() {
		// Each call removes what it returns, so calling again never shows the same message twice.
		return queue.popAndEncodeAsJs();
	}

	/** Waits for the first message to JS from a plugin's other threads. */
	public String awaitJs() throws InterruptedException {
		await(() -> !queue.isEmpty());
		return js();
	}

	/** Runs the main looper until the condition holds, for work on other threads; fails after 10 s. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// For example, if the condition never holds, the looper is idled about every 10 ms and an
		// AssertionError is thrown once 10000 ms have passed.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
