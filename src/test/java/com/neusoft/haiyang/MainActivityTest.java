/*
 * Checks that the app's activity starts with all seven plugins registered, and that a call to the
 * Test plugin reaches JavaScript as a success result.
 */
package com.neusoft.haiyang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.apache.cordova.JsBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsAndAnswersThroughTheTestPlugin() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		JsBridge bridge = new JsBridge(activity);
		for (String service : new String[] { "WeixinPlugin", "CutPic", "DatePickerPlugin", "OpenBrowser", "Test",
				"UpgradeDialog", "UploadMessage" }) {
			assertNotNull(service, bridge.webView.getPluginManager().getPlugin(service));
		}

		bridge.exec("Test", "test", "cb1", "[\"a\"]");

		// Status 1 is Cordova's OK, and the result "Test" is not the argument "a" echoed back.
		assertEquals("cordova.callbackFromNative('cb1',true,1,[\"Test\"],false);", bridge.js());
	}
}
