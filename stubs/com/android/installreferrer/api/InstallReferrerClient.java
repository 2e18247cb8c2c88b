/*
 * Stand-in for the Play Install Referrer library's client (a store service that can't be had
 * here). The install record is one for the process: an empty referrer and zero times, unless a try
 * or a test records one with recordInstall.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {
    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    private static ReferrerDetails record = new ReferrerDetails("", 0, 0, false);

    private boolean connected;

    /** Records the install as the store would: the referrer URL, click and install-begin times in seconds. */
    public static void recordInstall(String referrer, long clickSeconds, long installBeginSeconds, boolean instant) {
        record = new ReferrerDetails(referrer, clickSeconds, installBeginSeconds, instant);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    /** The listener hears of the setup on the main thread. */
    public void startConnection(final InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                connected = true;
                listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
            }
        });
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) {
            throw new RemoteException("not connected");
        }
        return record;
    }

    public void endConnection() {
        connected = false;
    }
}
