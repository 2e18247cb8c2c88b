/*
 * Stand-in for the Baidu location SDK's LocationClient (the positioning service and the device
 * can't be had here). start() hands each registered listener one BDLocation on the main thread,
 * made from the newest last-known fix of Android's GPS or network provider; stop() ends that.
 * The coordinates are not converted to the type that the option asks for: they stay WGS84.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static boolean privacyAgreed;

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public static void setAgreePrivacy(boolean agreed) {
        privacyAgreed = agreed;
    }

    public LocationClient(Context context) {
        if (!privacyAgreed) {
            throw new IllegalStateException("the privacy policy has not been agreed to");
        }
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = locate();
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps = lastKnown(manager, LocationManager.GPS_PROVIDER);
        Location network = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        Location fix = gps == null || (network != null && network.getTime() > gps.getTime()) ? network : gps;
        if (fix == null) {
            return new BDLocation(0, 0, 0, BDLocation.TypeCriteriaException);
        }
        return new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(),
                fix == gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        }
    }
}
