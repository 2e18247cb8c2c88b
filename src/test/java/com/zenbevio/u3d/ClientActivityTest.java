/*
 * Checks ClientActivity as GameTestBase starts it: the helpers it creates, the permission request
 * made at start, the pause and resume messages, and the OnCallNative answers for the launch URI,
 * intents, clipboard, locale, CPU facts, toasts and unknown ids. Some tests overwrite static Build
 * fields or the default Locale and put them back in finally blocks, so later tests see the real
 * values.
 */
package com.zenbevio.u3d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ClientActivityTest extends GameTestBase {
    /**
     * Order matters: the request made at start is compared with this array as a list. Indexes 0, 1
     * and 4 are the permissions granted later in the first test.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    @Test
    public void startCreatesHelpersAndRequestsPermissions() {
        assertNotNull(activity.m_GoogleHelp);
        assertNotNull(activity.m_FaceBookHelp);
        assertNotNull(activity.mLocationClient);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Constants.PERMISSION_REQUEST_CODE, request.requestCode);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));

        ShadowLog.clear();
        // The same all-zero array is passed in both calls. Only the shadow application's grants
        // change between them, yet the logged outcome goes from fail to success. So the outcome
        // follows the permissions actually held, not these values.
        int[] granted = new int[PERMISSIONS.length];
        activity.onRequestPermissionsResult(Constants.PERMISSION_REQUEST_CODE, PERMISSIONS, granted);
        // Logs are read by position after the clear: get(0) is the first outcome and get(1) the
        // second.
        assertEquals("fail", ShadowLog.getLogsForTag(Constants.TAG).get(0).msg);
        // Location alone denied still counts as success.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS[0], PERMISSIONS[1], PERMISSIONS[4]);
        activity.onRequestPermissionsResult(Constants.PERMISSION_REQUEST_CODE, PERMISSIONS, granted);
        assertEquals("success", ShadowLog.getLogsForTag(Constants.TAG).get(1).msg);

        // Runtime permissions apply from Android 6 on.
        int sdk = Build.VERSION.SDK_INT;
        try {
            // Sets SDK_INT to M (API 23) so that a freshly built activity takes the
            // runtime-permission path. The finally block restores the real value.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
            activity = Robolectric.buildActivity(ClientActivity.class).setup().get();
            assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void pauseAndResumeReachTheGame() {
        // The messages from startGame are cleared so only pause and resume are compared. Each
        // message is the object and method, a space, then the argument, which is empty here.
        UnityPlayer.messages.clear();
        controller.pause();
        controller.resume();
        assertEquals(Arrays.asList("GameManager.OnPause ", "GameManager.OnResume "), UnityPlayer.messages);
    }

    @Test
    public void startParametersComeFromTheLaunchUri() {
        // Id 5 answers the data URI of the launch intent.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("zenbevio://room?id=7"));
        activity = Robolectric.buildActivity(ClientActivity.class, launch).setup().get();
        assertEquals("zenbevio://room?id=7", activity.OnCallNative(5, ""));

        // A new VIEW intent replaces the URI, and a MAIN intent without data keeps the last one.
        // Id 32 answers "" and clears it, so a later 5 answers "".
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zenbevio://room?id=8")));
        activity = controller.get();
        assertEquals("zenbevio://room?id=8", activity.OnCallNative(5, ""));
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("zenbevio://room?id=8", activity.OnCallNative(5, ""));
        assertEquals("", activity.OnCallNative(32, ""));
        assertEquals("", activity.OnCallNative(5, ""));
    }

    @Test
    public void actionIsStartedOnlyWithAnAction() {
        // Id 1 takes JSON with an action and data and starts that intent. Empty content or an
        // empty action starts nothing.
        call(1, "{\"action\":\"android.intent.action.VIEW\",\"data\":\"https://zenbevio.com/news\"}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://zenbevio.com/news", started.getDataString());

        call(1, "");
        call(1, "{\"action\":\"\",\"data\":\"https://zenbevio.com\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An action that no app handles is not a crash.
        shadowOf(activity.getApplication()).checkActivities(true);
        call(1, "{\"action\":\"com.zenbevio.u3d.NO_SUCH_SCREEN\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clipboardCopiesAndReadsText() {
        // An empty clipboard answers "". Id 2 copies the text and toasts it. Empty text neither
        // toasts, so the count stays 1, nor overwrites the clipboard.
        assertEquals("", call(3, ""));
        call(2, "invite code 42");
        assertEquals("invite code 42", ShadowToast.getTextOfLatestToast());
        assertEquals("invite code 42", call(3, ""));

        call(2, "");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("invite code 42", call(3, ""));
    }

    @Test
    public void systemFacts() {
        // Id 4 answers SDK_INT, id 30 the default locale's country and id 31 its language. The
        // locale is forced to pt-BR and restored in finally.
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), call(4, ""));
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("pt", "BR"));
            assertEquals("BR", call(30, ""));
            assertEquals("pt", call(31, ""));
        } finally {
            Locale.setDefault(before);
        }
        // On a device, Settings.System hands the ANDROID_ID key on to Settings.Secure.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", call(83, ""));
    }

    @Test
    public void cpuFacts() throws Exception {
        String[] abis = Build.SUPPORTED_ABIS;
        try {
            // Id 1000 answers "1" for an ABI list holding x86_64, and "" for a list of only
            // arm64-v8a and armeabi-v7a.
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a", "x86_64"});
            assertEquals("1", call(1000, ""));
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a", "armeabi-v7a"});
            assertEquals("", call(1000, ""));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", abis);
        }
        // Id 1001 is compared with the host machine from uname -m: an x86 host expects "x86" and
        // any other "armeabi-v7a". The test therefore needs uname on the host.
        Process uname = Runtime.getRuntime().exec("uname -m");
        String machine = new BufferedReader(new InputStreamReader(uname.getInputStream())).readLine();
        assertEquals(machine.startsWith("x86") ? "x86" : "armeabi-v7a", call(1001, ""));
    }

    @Test
    public void permissionsAreRequestedAgain() {
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // Id 35 requests permissions again and answers "-1". assertNotSame shows that a new
        // request was recorded after the one made at start.
        assertEquals("-1", call(35, ""));
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void toastFromAnyThread() throws Exception {
        // A toast sent from a worker thread appears only after the looper idles, so it is posted
        // to the main thread. Empty text, or a null instance, shows nothing and the count stays 1.
        Thread worker = new Thread(() -> ClientActivity.showToast("saved", Toast.LENGTH_SHORT));
        worker.start();
        worker.join();
        idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        ClientActivity.showToast("", Toast.LENGTH_SHORT);
        ClientActivity.instance = null;
        ClientActivity.showToast("too early", Toast.LENGTH_SHORT);
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void unknownMessageAnswersMinusOne() {
        // Any id with no handler answers "-1".
        assertEquals("-1", call(999, "{}"));
    }
}
