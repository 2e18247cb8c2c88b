/*
 * Stand-in for the Unity engine's player view (the host program, which is not rebuilt here). It
 * shows nothing, and UnitySendMessage prints each message that would reach the game's C# code and
 * keeps it where the example and the tests can read it.
 */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
    /** Every message sent to the game, as "object.method message". */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        System.out.println(line);
        messages.add(line);
    }

    /** The engine would shut down here; the stand-in has nothing running. */
    public void quit() {
    }
}
