/*
 * Walks the whole plugin flow in one fixed order, with no assertions. Each WeChat call is followed
 * at once by WeChatApp.received, which takes the activity that call started, so the next received
 * call reads the next request. Only the login and the image share get replies, and the Alipay
 * order is awaited before the logs are printed.
 */
package com.MELTAVEL.TBOOK;

import com.eg.android.AlipayGphone.AlipayApp;
import com.tencent.mm.WeChatApp;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Does Unity's part once and prints what reached WeChat, Alipay and the game. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        WeChatApp.install();
        AlipayApp.install();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        game.init("wxAPPID", "MCHID", "GameManager", "OnNative");
        game.toast("WeChat " + game.isWxAppInstalled() + ", Alipay " + game.isAliAppInstalled());
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        game.wxLogin();
        SendAuth.Resp login = new SendAuth.Resp();
        // Copying the state from the request makes the reply match this login, so the game
        // receives loginRepOk with "CODE".
        login.state = WeChatApp.received(new SendAuth.Req()).state;
        login.code = "CODE";
        WeChatApp.reply(login);
        game.wxPay("PREPAYID", "PARTNERID", "1700000000", "NONCE", "SIGN");
        WeChatApp.received(new PayReq());
        game.wxShareImage(1, new byte[] { 1 }, new byte[] { 2 });
        WeChatApp.received(new SendMessageToWX.Req());
        // A fresh response has errCode 0, so the game gets shareRep with "0".
        WeChatApp.reply(new SendMessageToWX.Resp());
        game.wxShareWebPage(0, "https://example.com/", "Title", "Text", new byte[] { 2 });
        WeChatApp.received(new SendMessageToWX.Req());
        game.aliPay("app_id=APPID&sign=SIGN");
        AlipayApp.awaitOrder();
        // Only the lines logged by the WeChat and Alipay apps and by UnityPlayer are printed, in
        // the order they were logged.
        ShadowLog.getLogs().stream().filter(item -> item.tag.matches("WeChat|Alipay|Unity"))
                .forEach(item -> System.out.println(item.tag + ": " + item.msg));
    }
}
