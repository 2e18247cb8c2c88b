/*
 * Replacement for androidx.core's ActivityCompat (not served by Maven Central): permission checks
 * as ContextCompat, requests through Activity.requestPermissions.
 */
package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    /**
     * Unlike androidx: no empty-name check, no pre-Android-6 fallback.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
