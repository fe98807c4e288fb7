package org.apache.cordova;

import java.lang.reflect.Field;

/** Test helper: calls a plugin of a started CordovaActivity as the JS bridge does, and reads what reaches JS. */
public class JsBridge {
	public final CordovaWebViewImpl webView;
	private final NativeToJsMessageQueue queue;

	public JsBridge(CordovaActivity activity) throws ReflectiveOperationException {
		webView = (CordovaWebViewImpl) activity.appView;
		Field field = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
		field.setAccessible(true);
		queue = (NativeToJsMessageQueue) field.get(webView);
		queue.setBridgeMode(0); // no-op mode: results wait in the queue
	}

	public void exec(String service, String action, String callbackId, String arguments) {
		webView.getPluginManager().exec(service, action, callbackId, arguments);
	}

	/** What the queue holds for JS now, e.g. cordova.callbackFromNative('cb1',true,1,["Test"],false); or null. */
	public String js() {
		return queue.popAndEncodeAsJs();
	}
}
