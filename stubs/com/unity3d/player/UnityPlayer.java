// Stand-in for Unity's player class, which the Unity engine brings to the game; only what LocalPush reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
