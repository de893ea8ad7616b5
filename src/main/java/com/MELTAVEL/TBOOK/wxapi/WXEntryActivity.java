/*
 * Receives WeChat SDK callbacks for login and share requests made by MainActivity and forwards
 * their outcome to Unity through Util.sendToUnity. onCreate builds an API object from
 * MainActivity.WX_APP_ID and hands it the launching intent, which calls onResp. The activity then
 * finishes after each response.
 */
package com.MELTAVEL.TBOOK.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.MELTAVEL.TBOOK.MainActivity;
import com.MELTAVEL.TBOOK.Util;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try
        {
            // A new instance always has api null, so the intent is handled once per creation.
            if(api == null)
            {
                api = WXAPIFactory.createWXAPI(this, MainActivity.WX_APP_ID);
                api.handleIntent(getIntent(), this);
            }
        }
        catch (Exception e)
        {
            Util.debug(this, "error:" + e.getMessage());
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.getType())
        {
            //登录回调
            case ConstantsAPI.COMMAND_SENDAUTH:
            {
                String expectedState = MainActivity.WX_AUTH_STATE;
                // Clearing the stored state lets each state match once; a repeated response with
                // the same state is rejected.
                MainActivity.WX_AUTH_STATE = "";
                if(resp.errCode == BaseResp.ErrCode.ERR_OK)
                {
                    SendAuth.Resp authResp = (SendAuth.Resp)resp;
                    // The returned state must equal the one sent by MainActivity.wxLogin. A
                    // mismatch, or no stored state, is reported to Unity as ERR_AUTH_DENIED even
                    // though WeChat returned ERR_OK.
                    if(expectedState != null && !expectedState.isEmpty() && expectedState.equals(authResp.state))
                    {
                        // Only the authorization code goes to Unity.
                        Util.sendToUnity("loginRepOk", new String[] { authResp.code });
                    }
                    else
                    {
                        Util.debug(this, "微信登录失败:" + BaseResp.ErrCode.ERR_AUTH_DENIED);
                        Util.sendToUnity("loginRepError", new String[] { "" + BaseResp.ErrCode.ERR_AUTH_DENIED });
                    }
                }
                else
                {
                    Util.debug(this, "微信登录失败:" + resp.errCode);
                    Util.sendToUnity("loginRepError", new String[] { "" + resp.errCode });
                }

                break;
            }
            //分享回调
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
            {
                // The raw WeChat error code is passed as a string, so Unity tells success from
                // cancel or failure.
                Util.sendToUnity("shareRep", new String[] { "" + resp.errCode });
                break;
            }
        }

        // Runs for every response type, including types the switch does not handle.
        finish();
    }
}
