/*
 * Checks the install referrer (id 1002 answers the string, 1003 a JSON record), the referrer
 * broadcast, and location (id 33 requests it, and results come under cmd 34). restart clears
 * GoogleReferrerHelper's static instance and reruns startGame, as a new process would. The @After
 * method clears the recorded install so it does not carry into other tests.
 */
package com.zenbevio.u3d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.android.installreferrer.api.InstallReferrerClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ReferrerLocationTest extends GameTestBase {
    static final String REFERRER = "utm_source=ads&utm_campaign=spring";

    /** Starts the game anew, as a new process would. */
    void restart() {
        // Clearing the static instance keeps startGame from reusing the helper of the earlier
        // start.
        ReflectionHelpers.setStaticField(GoogleReferrerHelper.class, "instance", null);
        startGame();
    }

    @After
    public void forgetInstall() {
        InstallReferrerClient.recordInstall("", 0, 0, false);
    }

    @Test
    public void referrerIsLookedUpAtStartAndKept() throws Exception {
        // The recorded values come back from 1003 under these keys. After the record is cleared
        // and the game restarted, 1002 and 1003 still give the first values, so those values were
        // kept from the first start.
        InstallReferrerClient.recordInstall(REFERRER, 1700000000L, 1700000100L, true);
        restart();
        assertEquals(REFERRER, call(1002, ""));
        JSONObject info = new JSONObject(call(1003, ""));
        assertEquals(REFERRER, info.getString("referrerUrl"));
        assertEquals(1700000000L, info.getLong("referrerClickTime"));
        assertEquals(1700000100L, info.getLong("installTime"));
        assertTrue(info.getBoolean("instantExperienceLaunched"));

        InstallReferrerClient.recordInstall("", 0, 0, false);
        restart();
        assertEquals(REFERRER, call(1002, ""));
        assertEquals(1700000100L, new JSONObject(call(1003, "")).getLong("installTime"));
    }

    @Test
    public void referrerBroadcastIsSavedAndAnEmptyOneIgnored() {
        restart();
        // A non-empty referrer broadcast is saved. An empty one leaves the saved value in place,
        // even across a restart.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", REFERRER));
        idle();
        assertEquals(REFERRER, call(1002, ""));
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", ""));
        idle();
        restart();
        assertEquals(REFERRER, call(1002, ""));
    }

    @Test
    public void locationIsSentOnce() throws Exception {
        // Grants fine location and sets a last known GPS fix. One request gives exactly one cmd-34
        // result with the fix's latitude and longitude, its accuracy as radius, coorType wgs84 and
        // errorCode 61.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setAccuracy(12f);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        call(33, "");
        idle();
        assertEquals(1, results(34).size());
        JSONObject location = lastData(34);
        assertEquals("location_result", location.getString("methon"));
        assertEquals(31.23, location.getDouble("latitude"), 1e-9);
        assertEquals(121.47, location.getDouble("longitude"), 1e-9);
        assertEquals(12.0, location.getDouble("radius"), 1e-6);
        assertEquals("wgs84", location.getString("coorType"));
        assertEquals(61, location.getInt("errorCode"));
    }

    @Test
    public void locationWithoutAFix() throws Exception {
        // With no permission granted and no fix set, the errorCode is 62.
        call(33, "");
        assertEquals(62, lastData(34).getInt("errorCode"));
    }
}
