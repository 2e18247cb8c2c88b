/*
 * Keeps the Play install referrer and its timestamps. They are loaded from the
 * "GoogleReferrerHelper" shared preferences when the single instance is created, and refreshed by
 * start, which connects an InstallReferrerClient and reads the details once setup reports OK.
 * SaveUrl writes the fields back only for a non-empty URL, so an empty referrer never wipes a
 * stored one. getInfoEx returns the current values as one JSON string. The constructor reads
 * ClientActivity.getInstance(), so the first getIns call must come after that activity exists.
 */
package com.zenbevio.u3d;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GoogleReferrerHelper {
    /**
     * Created on the first getIns call and kept in this static field from then on.
     */
    private static GoogleReferrerHelper instance;
    private InstallReferrerClient mReferrerClient;

    String referrerUrl = "";
    /**
     * In seconds, as the referrer API returns them; 0 until a referrer is read or loaded.
     */
    long referrerClickTime;
    long appInstallTime;
    boolean instantExperienceLaunched;

    GoogleReferrerHelper() {
        SharedPreferences preferences = ClientActivity.getInstance().getSharedPreferences("GoogleReferrerHelper", Context.MODE_PRIVATE);
        referrerUrl = preferences.getString("referrerUrl", "");
        referrerClickTime = preferences.getLong("referrerClickTime", 0);
        appInstallTime = preferences.getLong("appInstallTime", 0);
        instantExperienceLaunched = preferences.getBoolean("instantExperienceLaunched", false);
        Log.i(Constants.TAG, "referrerUrl:" + referrerUrl);
    }

    public static GoogleReferrerHelper getIns() {
        if (instance == null) {
            instance = new GoogleReferrerHelper();
        }

        return instance;
    }

    public void start(Context context) {
        // A second start closes the previous connection first, so only one client is open at a
        // time.
        if (mReferrerClient != null) {
            end();
        }
        mReferrerClient = InstallReferrerClient.newBuilder(context).build();
        mReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                Log.d(Constants.TAG, String.format("onInstallReferrerSetupFinished, responseCode: %d", responseCode));
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Any other code only logs, and the stored values stay as they are.
                        getArgs();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Log.d(Constants.TAG, "onInstallReferrerServiceDisconnected");
            }
        });
    }

    public void getArgs() {
        try {
            ReferrerDetails response = mReferrerClient.getInstallReferrer();
            // This local hides the field; the field changes only through SaveUrl below.
            String referrerUrl = response.getInstallReferrer();

            if (!TextUtils.isEmpty(referrerUrl)) {
                referrerClickTime = response.getReferrerClickTimestampSeconds();
                appInstallTime = response.getInstallBeginTimestampSeconds();
                instantExperienceLaunched = response.getGooglePlayInstantParam();
            } else {
                referrerUrl = "";
            }

            Log.i(Constants.TAG, "referrerUrl:" + referrerUrl);
            // SaveUrl ignores the empty string, so without a referrer nothing is saved and the
            // timestamps stay unchanged.
            SaveUrl(referrerUrl);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void end() {
        if (mReferrerClient != null) {
            mReferrerClient.endConnection();
            // Setting the field to null lets start tell whether a connection is open.
            mReferrerClient = null;
        }
    }

    public String getInfoEx() {
        Map<String, Object> maps = new HashMap<>();
        maps.put("referrerUrl", referrerUrl);
        maps.put("referrerClickTime", referrerClickTime);
        maps.put("installTime", appInstallTime);
        maps.put("instantExperienceLaunched", instantExperienceLaunched);
        // Produces, for example,
        // {"referrerUrl":"utm_source=x","referrerClickTime":0,"installTime":0,"instantExperienceLaunched":false}.
        // Note that the key here is "installTime" while the stored key is "appInstallTime".
        return new JSONObject(maps).toString();
    }

    public void SaveUrl(String url) {
        // Also stores the current timestamp fields. For a call from InstallReferrerReceiver, these
        // are whatever was last loaded or read.
        if (!TextUtils.isEmpty(url)) {
            referrerUrl = url;

            SharedPreferences.Editor editor = ClientActivity.getInstance().getSharedPreferences("GoogleReferrerHelper", Context.MODE_PRIVATE).edit();
            editor.putString("referrerUrl", referrerUrl);
            editor.putLong("referrerClickTime", referrerClickTime);
            editor.putLong("appInstallTime", appInstallTime);
            editor.putBoolean("instantExperienceLaunched", instantExperienceLaunched);
            // apply writes in the background; the fields are already updated in memory.
            editor.apply();
        }
    }

}
