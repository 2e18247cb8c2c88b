/*
 * Plays the Google and Facebook sign-in screens by feeding results back to the activity. Google
 * sign-in is id 120 and sign-out id 123, with results under cmd 102. Facebook login is id 121 and
 * logout id 122, with results under cmd 104. The Facebook tests log out first, so login always
 * opens the screen.
 */
package com.zenbevio.u3d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SignInTest extends GameTestBase {
    @Test
    public void googleSignIn() throws Exception {
        assertEquals("OK", call(120, ""));
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Constants.RC_SIGN_IN, screen.requestCode);
        // The sign-in screen carries the app's default_web_client_id as serverClientId.
        assertEquals(activity.getString(R.string.default_web_client_id), screen.intent.getStringExtra("serverClientId"));

        // The extras id, email and idToken come back as UserId, Email and IdToken, with code 0.
        Intent chosen = new Intent().putExtra("id", "1170").putExtra("email", "ann@zenbevio.com")
                .putExtra("displayName", "Ann").putExtra("idToken", "id-token-1");
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, chosen);
        JSONObject login = lastData(102);
        assertEquals("google_native_login", login.getString("methon"));
        assertEquals(0, login.getInt("code"));
        assertEquals("1170", login.getString("UserId"));
        assertEquals("ann@zenbevio.com", login.getString("Email"));
        assertEquals("id-token-1", login.getString("IdToken"));
    }

    @Test
    public void failedGoogleSignInReportsError() throws Exception {
        call(120, "");
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled Google screen gives code -1.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
        assertEquals(-1, lastData(102).getInt("code"));
    }

    @Test
    public void googleSignOut() throws Exception {
        assertEquals("OK", call(123, ""));
        assertEquals("google_native_logout", lastData(102).getString("methon"));
    }

    /** Plays the Facebook login screen. */
    void facebookScreen(int resultCode, Intent data) {
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.REQUEST_CODE, screen.requestCode);
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
        idle();
    }

    @Test
    public void facebookLoginAndLogout() throws Exception {
        // Logging out first makes 121 open the screen. A successful result sends exactly one
        // cmd-104 result with code 0 and the user_id.
        call(122, "");
        call(121, "");
        facebookScreen(Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-42").putExtra("access_token", "tok"));
        assertEquals(1, results(104).size());
        assertEquals(0, lastData(104).getInt("code"));
        assertEquals("fb-42", lastData(104).getString("UserId"));

        // The current token skips the screen.
        call(121, "");
        // No screen opens here, yet a second result arrives with the same UserId.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(2, results(104).size());
        assertEquals("fb-42", lastData(104).getString("UserId"));

        // After a logout, 121 opens the screen again.
        call(122, "");
        call(121, "");
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void facebookCancelAndError() throws Exception {
        call(122, "");
        call(121, "");
        // A cancelled screen gives -2. An OK result with no extras gives -1.
        facebookScreen(Activity.RESULT_CANCELED, null);
        assertEquals(-2, lastData(104).getInt("code"));
        call(121, "");
        facebookScreen(Activity.RESULT_OK, new Intent());
        assertEquals(-1, lastData(104).getInt("code"));
    }
}
