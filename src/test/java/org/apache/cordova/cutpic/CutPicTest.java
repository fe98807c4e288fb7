/*
 * Tests CutPic's crop flow. askForACrop starts the main activity, asks for a 1:2 crop of a content
 * URI and captures the intent CutPic starts for a result. Each test then answers that intent the
 * way a crop app would. A bitmap result is saved under CutPic's static storage path and its file
 * path is returned, while a cancel and a failed save both answer with error 0.
 */
package org.apache.cordova.cutpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.neusoft.haiyang.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.cordova.JsBridge;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CutPicTest {

	private MainActivity activity;
	private JsBridge bridge;
	private IntentForResult crop;

	@Before
	public void askForACrop() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		bridge = new JsBridge(activity);
		// The arguments are the image URI, then aspectX and aspectY, which come back as intent
		// extras.
		bridge.exec("CutPic", "cutPic", "cb1", "[\"content://media/external/images/media/7\",1,2]");
		crop = shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void savesTheCroppedImageAndAnswersItsPath() throws Exception {
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.parse("content://media/external/images/media/7"), crop.intent.getData());
		assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
		assertEquals(2, crop.intent.getIntExtra("aspectY", 0));
		assertTrue(crop.intent.getBooleanExtra("return-data", false));

		// the device's external storage, as CutPic read it when first loaded (maybe in an earlier test)
		Field storage = CutPic.class.getDeclaredField("LOCAL_FILE_PATH");
		// LOCAL_FILE_PATH is private and static, so it is read by reflection to follow wherever
		// CutPic placed its storage.
		storage.setAccessible(true);
		// mkdirs recreates the tree that anImageThatCannotBeSavedIsAnError deletes, because test
		// order is not fixed and the static path stays the same across tests.
		new File((String) storage.get(null)).mkdirs();
		Intent result = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, result);

		String js = bridge.js();
		// The path is taken as the JSON array between the first '[' and the last ']' of the
		// callback text, so this check does not rely on the status number.
		String path = new JSONArray(js.substring(js.indexOf('['), js.lastIndexOf(']') + 1)).getString(0);
		assertTrue(path, path.startsWith(storage.get(null) + "/BusinessCard/"));
		assertTrue(new File(path).length() > 0);
	}

	@Test
	public void aCancelledCropIsAnError() {
		// 200 is the request code CutPic used, and receiveResult routes the result back to the
		// plugin by this code.
		assertEquals(200, crop.requestCode);
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);

		assertEquals("cordova.callbackFromNative('cb1',false,9,[0],false);", bridge.js());
	}

	@Test
	public void anImageThatCannotBeSavedIsAnError() throws Exception {
		Field storage = CutPic.class.getDeclaredField("LOCAL_FILE_PATH");
		storage.setAccessible(true);
		Path missing = Paths.get((String) storage.get(null));
		if (Files.exists(missing)) {
			try (Stream<Path> files = Files.walk(missing)) {
				// Sorting in reverse puts files before their directories, so the whole tree is
				// removed and the save has no directory to write into.
				files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
			}
		}
		Intent result = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, result);

		// A failed save answers the same error 0 as a cancel, so the page cannot tell the two
		// apart.
		assertEquals("cordova.callbackFromNative('cb1',false,9,[0],false);", bridge.js());
	}
}
