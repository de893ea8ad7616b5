/*
 * Bridges a Unity game to the WeChat and Alipay SDKs for login, payment and sharing. Unity calls
 * init (or wxInit) first to store the app and merchant IDs and register the WeChat API object,
 * which every WeChat method below uses. WeChat results come back through WXEntryActivity, which
 * reads WX_APP_ID and WX_AUTH_STATE from the statics here. The Alipay path uses the static Ins
 * reference, which onCreate sets, from a background thread.
 */
package com.MELTAVEL.TBOOK;

import android.os.Bundle;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayerActivity;

import java.math.BigInteger;
import java.security.SecureRandom;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Static so WXEntryActivity, a separate activity, can build its own API object with the same
     * ID.
     */
    public static String WX_APP_ID = "";
    public static String WX_MCH_ID = "";
    /**
     * Holds the state of the latest login request until WXEntryActivity compares it with the
     * response and clears it.
     */
    public static String WX_AUTH_STATE = "";

    private IWXAPI wxAPI = null;

    /**
     * Set in onCreate; aliPay and its payment thread use it as the context.
     */
    public static MainActivity Ins = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Ins = this;
    }

    /**
     * 游戏初始化
     */
    public void init(String wxAppID, String wxMchID, String unityGameObj, String recvMethod) {
        // Stores the Unity object and method names on Util before any result can be sent back to
        // Unity.
        Util.unityGameObj = unityGameObj;
        Util.recvMethod = recvMethod;

        //微信配置
        wxInit(wxAppID, wxMchID);
    }

    /**
     * 初始化微信
     */
    public void wxInit(String wxAppID, String wxMchID) {
        // Only the first call takes effect; later calls with other IDs keep the first app and
        // merchant IDs.
        if (wxAPI == null) {
            WX_APP_ID = wxAppID;
            WX_MCH_ID = wxMchID;
            wxAPI = WXAPIFactory.createWXAPI(this, wxAppID);
            wxAPI.registerApp(wxAppID);
        }
    }

    /**
     * 是否安装微信
     */
    public boolean isWxAppInstalled() {
        // Requires init or wxInit to have run first, since wxAPI is only assigned there.
        return wxAPI.isWXAppInstalled();
    }

    /**
     * 是否安装支付宝
     */
    public boolean isAliAppInstalled() {
        return Util.checkAliPayInstalled(this);
    }

    /**
     * 吐丝
     */
    public void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 微信登录
     */
    public void wxLogin() {
        if (!isWxAppInstalled()) {
            Util.toast(this, "未检测到微信");
            return;
        }

        try {
            //调用接口
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // 130 random bits in base 32 give at most 26 digits, so the state is up to 26
            // characters followed by "state". It is unpredictable, so WXEntryActivity can match a
            // response to this request.
            req.state = new BigInteger(130, new SecureRandom()).toString(32) + "state";
            // Saved before sendReq so the value is in place when the response arrives.
            WX_AUTH_STATE = req.state;
            wxAPI.sendReq(req);
        } catch (Exception e) {
            Util.debug(this, "调起微信失败" + e.getMessage());
        }
    }

    /**
     * 微信支付
     */
    public void wxPay(String prepayid, String partnerId, String timeStamp, String nonceStr, String sign) {
        if (!isWxAppInstalled()) {
            Util.toast(this, "未检测到微信");
            return;
        }

        PayReq payReq = new PayReq();
        payReq.appId = WX_APP_ID;					//appID
        payReq.partnerId = partnerId;				//商户号
        payReq.prepayId = prepayid;					//预支付交易ID
        // WeChat app payment expects this fixed package value; the prepay ID and sign come from
        // the caller.
        payReq.packageValue = "Sign=WXPay";			//组件值
        payReq.nonceStr = nonceStr;					//随机串
        payReq.timeStamp = timeStamp;				//时间戳
        payReq.sign = sign;							//签名
        wxAPI.sendReq(payReq);
    }

    /**
     * 微信分享图片
     */
    public void wxShareImage(int scene, byte[] imageData, byte[] thumbData) {
        if (!isWxAppInstalled()) {
            Util.toast(this, "未检测到微信");
            return;
        }

        WXImageObject imgObj = new WXImageObject(imageData);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        //设置缩略图
        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // The caller's int is passed straight through to choose where WeChat shares the message.
        req.scene = scene;
        wxAPI.sendReq(req);
    }

    /**
     * 微信分享网页
     */
    public void wxShareWebPage(int scene, String url, String title, String description, byte[] thumbData) {
        if (!isWxAppInstalled()) {
            Util.toast(this, "未检测到微信");
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        //设置缩略图
        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        wxAPI.sendReq(req);
    }

    /**
     * 生成一个唯一标识
     */
    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, e.g. "img" at time 12345 gives
        // "img12345". A null type gives just the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 支付宝支付
     */
    public void aliPay(String params) {
        if (!isAliAppInstalled()) {
            Util.debug(Ins, "未检测到支付宝");
            return;
        }

        final String orderInfo = params;

        // payV2 blocks until the Alipay flow ends, so it runs on its own thread and not the UI
        // thread; its result is not passed back from here.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(Ins);
                alipay.payV2(orderInfo, true);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
}
