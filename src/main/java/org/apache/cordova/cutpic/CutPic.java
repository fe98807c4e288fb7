/*
 * Asks the system crop activity to cut an image and returns the cropped picture's file path to
 * JavaScript. execute starts the crop with request code 200 and keeps the callback in a field.
 * onActivityResult writes the returned bitmap as a PNG under external storage and answers that
 * saved callback, so only the latest call gets a reply.
 */
package org.apache.cordova.cutpic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CutPic extends CordovaPlugin {
	private static final String LOCAL_FILE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	private CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		Intent intent = new Intent("com.android.camera.action.CROP");
		this.callbackContext = callbackContext;
		// args[0] is the image URI and args[1] and args[2] set the crop aspect ratio; the output
		// size is fixed at 104 by 104 pixels.
		Uri imageUri = Uri.parse(args.getString(0));
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", args.getInt(1));
		intent.putExtra("aspectY", args.getInt(2));
		intent.putExtra("outputX", 104);
		intent.putExtra("outputY", 104);
		// return-data asks for the bitmap in the result intent's "data" extra, which is where
		// onActivityResult reads it.
		intent.putExtra("return-data", true);
		this.cordova.startActivityForResult(this, intent, 200);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (intent != null) {
			Bitmap bm = intent.getParcelableExtra("data");
			if (bm != null) {

				Date date = new Date();
				// The name is the current time in milliseconds, inside a BusinessCard folder at
				// the storage root; mkdir creates only that one folder level.
				File myFile = new File(LOCAL_FILE_PATH + "/BusinessCard/" + date.getTime() + ".png");
				if (!myFile.getParentFile().exists()) {
					myFile.getParentFile().mkdir();
				}
				try {
					myFile.createNewFile();
					FileOutputStream out = new FileOutputStream(myFile);
					if (out != null) {
						// PNG is lossless, so the quality value 90 has no effect.
						bm.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.flush();
						out.close();
					}
					this.callbackContext.success(Uri.parse(myFile.getPath()).toString());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					this.callbackContext.error(0);
				} catch (IOException e) {
					e.printStackTrace();
					this.callbackContext.error(0);
				}
			} else {
				this.callbackContext.error(0);
			}
		} else {
			this.callbackContext.error(0);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

}
