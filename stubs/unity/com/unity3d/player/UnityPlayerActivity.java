// Stand-in for Unity's UnityPlayerActivity, the game's activity: here a plain Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
