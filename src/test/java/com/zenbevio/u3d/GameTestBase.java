package com.zenbevio.u3d;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts ClientActivity as the launcher does and reads what reaches the game. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Prefix of each result line; the rest is a JSON object with cmd and data.
     */
    static final String RESULT = "GameManager.OnNativeResult ";

    ActivityController<ClientActivity> controller;
    ClientActivity activity;

    @Before
    public void startGame() {
        UnityPlayer.messages.clear();
        // setup runs create, start and resume, as a launch does.
        controller = Robolectric.buildActivity(ClientActivity.class).setup();
        activity = controller.get();
        idle();
        // The permission screen that the start opened.
        shadowOf(activity).clearNextStartedActivities();
    }

    /** Calls the bridge as the game does, then lets the main thread deliver what follows. */
    String call(int msgId, String content) {
        String answer = activity.OnCallNative(msgId, content);
        // Results that the bridge posts to the main thread appear only after this.
        idle();
        return answer;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The results sent to the game for cmd, oldest first. */
    static List<JSONObject> results(int cmd) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (String line : UnityPlayer.messages) {
            // Other game messages, such as pause and resume, are skipped.
            if (line.startsWith(RESULT)) {
                JSONObject result = new JSONObject(line.substring(RESULT.length()));
                if (result.getInt("cmd") == cmd) {
                    found.add(result);
                }
            }
        }
        return found;
    }

    /** The "data" of the last result for cmd, which the helpers send as JSON. */
    static JSONObject lastData(int cmd) throws JSONException {
        List<JSONObject> found = results(cmd);
        // Throws if no result for cmd was sent. The data is itself a JSON string, so it is parsed
        // a second time.
        return new JSONObject(found.get(found.size() - 1).getString("data"));
    }

    /** Waits for a result that a worker thread sends. */
    static JSONObject awaitResult(int cmd) throws Exception {
        // Polls up to 200 times at 50 ms, about ten seconds; if still nothing has arrived, get(0)
        // throws.
        for (int i = 0; i < 200 && results(cmd).isEmpty(); i++) {
            Thread.sleep(50);
        }
        return results(cmd).get(0);
    }
}
