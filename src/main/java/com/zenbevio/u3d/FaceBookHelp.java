/*
 * Bridges Facebook login to NativeCmd. The constructor registers one callback on the shared
 * LoginManager, and login either reuses a live access token or opens the login screen. Every
 * outcome ends as a JSON message with "methon" set to "facebook_auth", sent under
 * CMD_FACEBOOK_RESULT. The code is 0 for a fetched profile, -1 for an error and -2 for a cancel.
 * The login screen answers through the activity, so the host must forward its results to
 * onActivityResult, which feeds the callbackManager created here; without that the registered
 * callback never runs.
 */
package com.zenbevio.u3d;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookHelp {
    /**
     * Created in the constructor and registered with LoginManager; onActivityResult routes
     * activity results into it.
     */
    CallbackManager callbackManager;

    public FaceBookHelp() {
        callbackManager = CallbackManager.Factory.create();

        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        // A successful login sends nothing by itself; it goes on to getUserData so that the
        // message carries profile fields.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        getUserData();
                    }

                    @Override
                    public void onCancel() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("methon", "facebook_auth");
                            json.put("code", -2);
                            // The message sent here is {"methon":"facebook_auth","code":-2}.
                            NativeCmd.SendMessageResult(NativeCmd.CMD_FACEBOOK_RESULT, json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        error.printStackTrace();

                        JSONObject json = new JSONObject();
                        try {
                            json.put("methon", "facebook_auth");
                            json.put("code", -1);
                            NativeCmd.SendMessageResult(NativeCmd.CMD_FACEBOOK_RESULT, json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    public void login() {
        // A token is usable only when it is present and not expired; an expired token takes the
        // login-screen branch, like a missing one.
        boolean isLoggedIn = AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
        if (isLoggedIn) {
            getUserData();
        } else {
            // Requests the email and public_profile read permissions over ClientActivity's current
            // instance. The result arrives later through onActivityResult and the callback
            // registered in the constructor.
            LoginManager.getInstance().logInWithReadPermissions(ClientActivity.getInstance(), Arrays.asList("email", "public_profile"));
        }
    }

    //退出
    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    public void getUserData() {
        // Reads the current token, so this must run after a login or while a valid token exists.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                JSONObject json = new JSONObject();
                try {
                    json.put("methon", "facebook_auth");
                    json.put("code", 0);

                    // With no profile object, only the token's user id is sent, still with code 0.
                    if (object == null) {
                        json.put("UserId", AccessToken.getCurrentAccessToken().getUserId());
                    } else {
                        json.put("UserId", object.optString("id"));
                        json.put("DisplayName", object.optString("name"));
                        json.put("Gender", object.optString("gender"));
                        json.put("Email", object.optString("email"));
                        json.put("locale", object.optString("locale"));
                        // Reads picture.data.url from the nested objects that the "fields"
                        // parameter below asks for.
                        json.putOpt("PhotoUrl", object.optJSONObject("picture").optJSONObject("data").optString("url"));
                    }
                    NativeCmd.SendMessageResult(NativeCmd.CMD_FACEBOOK_RESULT, json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        Bundle parameters = new Bundle();
        // These fields decide what the callback above can read. Link, birthday, age_range and the
        // name parts are requested but not forwarded.
        parameters.putString("fields", "id,name,email,link,gender,birthday,picture,locale,age_range,first_name,last_name");
        request.setParameters(parameters);
        // Runs asynchronously; the callback builds and sends the message when the response
        // arrives.
        request.executeAsync();
    }

    /**
     * Must be called from the host activity's result handler, or the login callback never fires.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
