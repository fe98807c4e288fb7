/*
 * Test plugin: the "test" action logs its arguments and answers "Test"; every action returns true,
 * and other actions get no reply.
 */
package org.apache.cordova.test;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class Test extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		if("test".equals(action)){
			Log.d("Test", "传过来的参数是：" + args.toString());
			callbackContext.success("Test");
		}
		return true;
	}

}
