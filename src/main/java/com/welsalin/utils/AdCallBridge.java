/*
 * Sends ad events to a Unity game object and lets Java wait for one integer answer. CallIntMethod
 * stores the callback and messages Unity, which answers through setIntResult.
 */
package com.welsalin.utils;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AdCallBridge {
    /// <summary>
    /// 用来调用Unity脚本里的回调接口
    /// </summary>
    public static final String GAME_OBJECT_NAME = "WelsaLinAdCallBridge";

    private static ResultCallback<Integer> pendingCallback;

    public interface ResultCallback<T> {
        void onResult(T val);
    }

    public static void SendInhouseAdEvent(String json)
    {
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "InhouseAdEvent", json);
    }

    public static void CallIntMethod(String action, String param, ResultCallback<Integer> callback) {
        // Only one call may wait, so a newer call first resolves the older callback with 0.
        if (pendingCallback != null) {
            Log.w("AdCallBridge", "Previous call is still waiting");
            pendingCallback.onResult(0);
        }
        pendingCallback = callback;
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, action, param);
    }

    public static void setIntResult(int rsp)
    {
        // An answer with no waiting call is dropped, and each callback runs at most once.
        if (pendingCallback != null) {
            pendingCallback.onResult(rsp);
            pendingCallback = null;
        }
    }

    public static void SendOpenAdClosed()
    {
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "OpenAdClosed", "");
    }
}
