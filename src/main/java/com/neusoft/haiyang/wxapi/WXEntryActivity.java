/*
 * Shares a web page link through the WeChat SDK and reports WeChat's answer to the page's Cordova
 * callback. The launching code fills the three static fields and starts this activity with the
 * isSendToWX extra, and onCreate then builds and sends the request. WeChat's reply comes back
 * through onNewIntent or through a fresh onCreate, where handleIntent routes it to onResp. The
 * static fields are the only link between sending and answering, so they must stay set until
 * onResp runs.
 */
package com.neusoft.haiyang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.neusoft.haiyang.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Read by sendToWX when sending, and read again with callbackContext by onResp, which may run
	 * in a later instance of this activity.
	 */
	public static String action;
	public static JSONArray args;
	public static CallbackContext callbackContext;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appId = getString(R.string.WXAppId);
		api = WXAPIFactory.createWXAPI(this, appId, false);
		api.registerApp(appId);
		// The extra tells a share started from the page apart from an intent delivered by WeChat,
		// which handleIntent passes to onReq or onResp instead.
		if (getIntent().getBooleanExtra("isSendToWX", false)) {
			sendToWX();
		} else {
			api.handleIntent(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent on the newest delivery, so later reads do not see the launch
		// intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	// args: [title, description, url]; action "timeline" posts to Moments, any other to a chat
	private void sendToWX() {
		boolean sent = false;
		try {
			WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(args.getString(2)));
			msg.title = args.getString(0);
			msg.description = args.getString(1);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = "timeline".equals(action) ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			sent = api.sendReq(req);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Malformed args and a refused sendReq both end here; after a successful send the activity
		// stays open until onResp closes it.
		if (!sent) {
			callbackContext.error("分享失败");
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests that start in WeChat are not handled here; the activity just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// ERR_OK resolves the callback with no value, and any other code, such as a user cancel,
		// is passed back as the numeric error payload.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			callbackContext.success();
		} else {
			callbackContext.error(resp.errCode);
		}
		finish();
	}
}
