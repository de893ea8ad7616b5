/*
 * Robolectric tests that drive MainActivity the way the game would. start optionally installs the
 * WeChat and Alipay apps, builds the activity and calls init with an app id, a merchant id, a game
 * object and a method. WeChatApp.received reads the extras of the last activity started back into
 * a request, and WeChatApp.reply pushes a response through the SDK into the activity that the SDK
 * starts. What reached the game is read back from the "Unity" log tag, which
 * UnityPlayer.UnitySendMessage writes.
 */
package com.MELTAVEL.TBOOK;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.eg.android.AlipayGphone.AlipayApp;
import com.tencent.mm.WeChatApp;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * With apps false, nothing under those package names exists, so every installed check sees
     * them missing.
     */
    private static MainActivity start(boolean apps) throws Exception {
        if (apps) {
            WeChatApp.install();
            AlipayApp.install();
        }
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        game.init("wxAPP", "MCH", "Game", "OnMessage");
        return game;
    }

    /**
     * Checks only the newest "Unity" log line, in the form object.method json, and expects exactly
     * one string argument.
     */
    private static void assertGameGot(String cmd, String arg) {
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("Unity");
        assertEquals("Game.OnMessage {\"cmd\":\"" + cmd + "\",\"args\":[\"" + arg + "\"]}", sent.get(sent.size() - 1).msg);
    }

    @Test
    public void initRegistersTheFirstAppIdOnce() throws Exception {
        // A second init with other values must keep the first app id and must not register again,
        // so only one broadcast is expected.
        start(true).wxInit("other", "other");
        assertEquals("wxAPP", MainActivity.WX_APP_ID);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void toastShowsText() throws Exception {
        start(false).toast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheAppsNothingIsSent() throws Exception {
        MainActivity game = start(false);
        assertFalse(game.isWxAppInstalled() || game.isAliAppInstalled());
        game.wxLogin();
        assertEquals("未检测到微信", ShadowToast.getTextOfLatestToast());
        // No started activity means no request was handed to WeChat.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        game.aliPay("order");
        // A missing Alipay is only logged under the MainActivity tag, not toasted, and it must be
        // that tag's first log line.
        assertEquals("未检测到支付宝", ShadowLog.getLogsForTag("MainActivity").get(0).msg);
        // Installing after the activity exists flips both checks, so they query the package
        // manager on each call.
        WeChatApp.install();
        AlipayApp.install();
        assertTrue(game.isWxAppInstalled() && game.isAliAppInstalled());
    }

    @Test
    public void loginReachesTheGameOnce() throws Exception {
        MainActivity game = start(true);
        game.wxLogin();
        SendAuth.Req req = WeChatApp.received(new SendAuth.Req());
        assertEquals("snsapi_userinfo", req.scope);
        assertTrue(req.state.endsWith("state"));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "CODE";
        resp.state = req.state;
        // The activity that receives the response finishes itself once it has passed the result
        // on.
        assertTrue(WeChatApp.reply(resp).isFinishing());
        assertGameGot("loginRepOk", "CODE");
        // Delivering the same response a second time gives error -4 rather than a second success.
        WeChatApp.reply(resp);
        assertGameGot("loginRepError", "-4");

        game.wxLogin();
        // Each login gets a fresh state, so a reply carrying an old state does not match a newer
        // request.
        assertNotEquals(req.state, WeChatApp.received(new SendAuth.Req()).state);
        WeChatApp.reply(resp);
        assertGameGot("loginRepError", "-4");

        game.wxLogin();
        WeChatApp.received(new SendAuth.Req());
        // resp.state still holds the first login's state, yet -2 reaches the game, so a failed
        // reply is passed on with its own code whatever its state.
        resp.errCode = -2;
        assertTrue(WeChatApp.reply(resp).isFinishing());
        assertGameGot("loginRepError", "-2");
    }

    @Test
    public void payReachesWeChat() throws Exception {
        start(true).wxPay("prepay", "partner", "1700000000", "nonce", "sign");
        PayReq req = WeChatApp.received(new PayReq());
        // The app id comes from init, the timestamp stays a string, and packageValue is always the
        // fixed "Sign=WXPay".
        assertEquals(asList("wxAPP", "partner", "prepay", "nonce", "1700000000", "sign", "Sign=WXPay"),
                asList(req.appId, req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.sign, req.packageValue));
    }

    @Test
    public void shareImageReachesWeChatAndItsReplyTheGame() throws Exception {
        // The scene number, the image bytes and the thumbnail bytes are all passed through
        // unchanged.
        start(true).wxShareImage(1, new byte[] { 1 }, new byte[] { 2 });
        SendMessageToWX.Req req = WeChatApp.received(new SendMessageToWX.Req());
        assertEquals(1, req.scene);
        assertArrayEquals(new byte[] { 1 }, ((WXImageObject) req.message.mediaObject).imageData);
        assertArrayEquals(new byte[] { 2 }, req.message.thumbData);
        assertTrue(req.transaction.startsWith("img"));
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = -3;
        WeChatApp.reply(resp);
        // A share result reaches the game as "shareRep" with the error code as a string.
        assertGameGot("shareRep", "-3");
    }

    @Test
    public void shareWebPageReachesWeChat() throws Exception {
        start(true).wxShareWebPage(0, "https://example.com/", "Title", "Text", new byte[] { 2 });
        SendMessageToWX.Req req = WeChatApp.received(new SendMessageToWX.Req());
        assertEquals(asList(0, "https://example.com/", "Title", "Text"),
                asList(req.scene, ((WXWebpageObject) req.message.mediaObject).webpageUrl, req.message.title, req.message.description));
        assertArrayEquals(new byte[] { 2 }, req.message.thumbData);
        assertTrue(req.transaction.startsWith("webpage"));
    }

    @Test
    public void aliPayOrderReachesAlipay() throws Exception {
        start(true).aliPay("app_id=1&biz_content=x");
        // The SDK appends further parameters after an "&", so only the prefix is compared.
        // awaitOrder gives null after 10 s if nothing arrives, which fails here with a
        // NullPointerException.
        assertTrue(AlipayApp.awaitOrder().startsWith("app_id=1&biz_content=x&"));
    }
}
