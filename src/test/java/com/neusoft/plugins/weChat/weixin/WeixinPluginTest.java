/*
 * Follows a WeixinPlugin share from the page, through WXEntryActivity, to the intent the SDK sends
 * to WeChat, then feeds a reply back and reads what the page's callback receives. share starts the
 * main activity, calls the plugin and builds the entry activity from the intent the plugin
 * started. requestToWeChat rebuilds the request from the extras of the next intent the entry
 * activity starts. Each test makes a fresh bridge, so bridge.js() shows only that test's callback.
 */
package com.neusoft.plugins.weChat.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.neusoft.haiyang.MainActivity;
import com.neusoft.haiyang.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.apache.cordova.JsBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeixinPluginTest {

	private JsBridge bridge;

	/**
	 * Arguments are [title, description, url], and the url is pasted into JSON text unescaped, so
	 * it must not contain quotes.
	 */
	private WXEntryActivity share(String action, String url) throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		bridge = new JsBridge(activity);
		bridge.exec("WeixinPlugin", action, "cb1", "[\"标题\",\"描述\",\"" + url + "\"]");
		// The plugin starts the entry activity instead of calling the SDK itself, and replaying
		// that intent carries the share flag into the real entry activity.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(WXEntryActivity.class, started).setup().get();
	}

	/** The request as the WeChat app receives it from the SDK. */
	private SendMessageToWX.Req requestToWeChat(WXEntryActivity entry) {
		Intent toWeChat = shadowOf(entry).getNextStartedActivity();
		assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// fromBundle reads the request back as a receiver would, so the assertions check the
		// serialized form and not the object in memory.
		req.fromBundle(toWeChat.getExtras());
		return req;
	}

	@Test
	public void sharesToTimelineAndAnswersWeChatsReply() throws Exception {
		WXEntryActivity entry = share("timeline", "http://example.org/a");

		SendMessageToWX.Req req = requestToWeChat(entry);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("标题", req.message.title);
		assertEquals("描述", req.message.description);
		assertEquals("http://example.org/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);

		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		entry.onResp(resp);
		// The payload "OK" is what CallbackContext.success() sends when it is given no argument.
		assertEquals("cordova.callbackFromNative('cb1',true,1,[\"OK\"],false);", bridge.js());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void otherActionsSendToAChatAndACancelIsAnError() throws Exception {
		WXEntryActivity entry = share("session", "http://example.org/a");
		assertEquals(SendMessageToWX.Req.WXSceneSession, requestToWeChat(entry).scene);

		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		entry.onResp(resp);
		// Status 9 is Cordova's ERROR, and its payload is the bare error code number, not a
		// message.
		assertEquals("cordova.callbackFromNative('cb1',false,9,[" + BaseResp.ErrCode.ERR_USER_CANCEL + "],false);",
				bridge.js());
	}

	@Test
	public void aPageWithoutUrlIsNotSent() throws Exception {
		// An empty url makes sendReq refuse the request, so the failure message goes out at once
		// and the entry activity finishes without reaching WeChat.
		WXEntryActivity entry = share("timeline", "");

		assertEquals("cordova.callbackFromNative('cb1',false,9,[\"分享失败\"],false);", bridge.js());
		assertTrue(entry.isFinishing());
	}
}
