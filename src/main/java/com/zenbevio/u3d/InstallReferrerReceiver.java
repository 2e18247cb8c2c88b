/*
 * Saves a non-empty "referrer" extra from the install broadcast through
 * GoogleReferrerHelper.SaveUrl, creating that helper first if it does not exist yet.
 */
package com.zenbevio.u3d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 接收安装来源广播，并保存其中的 referrer
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.e(Constants.TAG, "BroadcastReceiver referrerUrl:" + referrer);
        // A null or empty extra is ignored, leaving any stored referrer unchanged.
        if (referrer != null && referrer.length() > 0){
            GoogleReferrerHelper.getIns().SaveUrl(referrer);
        }
    }
}
