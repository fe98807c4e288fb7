/*
 * Hands every Cordova call to WXEntryActivity by storing the action, arguments and callback in its
 * static fields and then starting it, so the activity must read its input from those fields.
 */
package com.neusoft.plugins.weChat.weixin;

import android.content.Intent;

import com.neusoft.haiyang.wxapi.WXEntryActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class WeixinPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		// These static fields are overwritten on each call, so a second call made before the
		// activity reads them replaces the first call's values.
		WXEntryActivity.action = action;
		WXEntryActivity.callbackContext = callbackContext;
		WXEntryActivity.args = args;
		Intent intent = new Intent();
		intent.setClass(cordova.getActivity().getBaseContext(),
				WXEntryActivity.class);
		intent.putExtra("isSendToWX", true);
		cordova.getActivity().startActivity(intent);

		return true;
	}
}
