/*
 * Opens a URL passed from JavaScript in an external app through a view intent. Only the
 * "openBrowser" action is acted on, and the stored callback is never answered.
 */
package org.apache.cordova.openbrowser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class OpenBrowser extends CordovaPlugin {
	protected static final String LOG_TAG = "OpenBrowser";

	private CallbackContext callbackContext = null;

	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			this.callbackContext = callbackContext;
			if (action.equals("openBrowser")) {
				openBrowser(args.getString(0));
			}
		} catch (Exception e) {
			// Any failure, such as a missing args[0] or no app that can handle the URL, makes
			// execute return false.
			return false;
		}
		return true;
	}

	public void openBrowser(String Url) {
		Context context = cordova.getActivity().getApplicationContext();
		Uri uri = Uri.parse(Url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK is required because the start comes from the application context rather than an
		// activity; CLEAR_TASK clears the target task first.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);

	}
}
