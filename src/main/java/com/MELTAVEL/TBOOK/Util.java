/*
 * Static helpers for the Android side of a Unity game. sendToUnity wraps a command and its
 * arguments in one JSON string and passes it through UnityPlayer.UnitySendMessage to the object
 * and method held in unityGameObj and recvMethod, so those two must be set before any message is
 * sent. toast posts its work onto the UI thread, and checkAliPayInstalled asks the package manager
 * whether the Alipay package is present.
 */
package com.MELTAVEL.TBOOK;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class Util {
    public static String unityGameObj = "";
    public static String recvMethod = "";

    // 发消息给游戏: {"cmd":cmd,"args":[args]}
    public static void sendToUnity(String cmd, String[] args) {
        try {
            // For example, cmd "loginRepOk" with args {"CODE"} produces
            // {"cmd":"loginRepOk","args":["CODE"]}, and every argument becomes a JSON string.
            JSONObject msg = new JSONObject().put("cmd", cmd).put("args", new JSONArray(Arrays.asList(args)));
            UnityPlayer.UnitySendMessage(unityGameObj, recvMethod, msg.toString());
        } catch (JSONException e) {
            // On a JSONException the message is dropped, not sent, and the log entry carries cmd
            // as its text.
            Log.e("Util", cmd, e);
        }
    }

    // Unity calls in from its own thread
    public static void toast(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void debug(Context context, String text) {
        Log.d(context.getClass().getSimpleName(), text);
    }

    public static boolean checkAliPayInstalled(Context context) {
        try {
            // Flags 0 ask for no extra package details, since only the lookup's success matters.
            context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
