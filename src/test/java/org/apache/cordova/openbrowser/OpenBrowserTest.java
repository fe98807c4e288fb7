/*
 * Checks that OpenBrowser hands the given URL to the system as a VIEW intent instead of loading it
 * in the app's web view.
 */
package org.apache.cordova.openbrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.neusoft.haiyang.MainActivity;

import org.apache.cordova.JsBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenBrowserTest {

	@Test
	public void opensTheUrlInTheBrowser() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		new JsBridge(activity).exec("OpenBrowser", "openBrowser", "cb1", "[\"http://example.org/page?a=1\"]");

		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://example.org/page?a=1"), intent.getData());
		// The flags must match exactly, NEW_TASK with CLEAR_TASK and nothing else, and the query
		// string must arrive unchanged.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
	}
}
