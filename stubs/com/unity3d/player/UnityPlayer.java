// Stand-in for the Unity player (the engine is not served here): a plain view that hosts nothing
// and records each UnitySendMessage so that the start and the tests can see what reaches Unity.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Every message sent to Unity, in order, as "object|method|message". */
    public static final List<String> messages = new ArrayList<>();

    private boolean quit;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
        synchronized (messages) {
            messages.add(gameObject + "|" + method + "|" + message);
        }
    }

    public void quit() {
        Log.i("Unity", "quit");
        quit = true;
    }

    public boolean isQuit() {
        return quit;
    }
}
