/*
 * Drives photo picking and cropping (id 9, results under cmd 100), the WhatsApp chat (id 21) and
 * sharing (id 22). Each test calls the bridge, then plays each screen the activity starts by
 * feeding a result back through receiveResult. Paths that save from the crop output or the picked
 * image wait with awaitResult. A crop result carrying a bitmap is read straight after the call.
 * DeviceMediaStore is registered under the media authority, so inserts made while saving get row
 * URIs.
 */
package com.zenbevio.u3d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

public class PhotoShareTest extends GameTestBase {
    /**
     * The URI the picker returns. pick registers a JPEG stream for it so the activity can read the
     * chosen image.
     */
    static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

    /**
     * Builds a solid blue JPEG of size by size pixels at quality 90 as an in-memory stream. Each
     * call gives a fresh stream, since a stream can be read only once.
     */
    static InputStream jpeg(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * The photos folder in the cache, passed as "path". assertSaved checks that the saved file
     * lies under it.
     */
    String photoDir() {
        return new File(activity.getCacheDir(), "photos").getAbsolutePath();
    }

    /** Plays the device's media store, which takes the file path that Device gives on insert. */
    public static class DeviceMediaStore extends ContentProvider {
        /**
         * Counts inserts, so each returned URI gets the next id: the first insert on .../media
         * gives .../media/1.
         */
        int rows;

        public boolean onCreate() {
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, ++rows);
        }

        /**
         * Only insert has behaviour; query, getType, delete and update answer null or 0.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Plays the photo picker: the user picks PICKED. */
    ShadowActivity.IntentForResult pick() {
        // The provider is registered before any result is fed in, so saving can insert into it.
        // The picked URI then yields a 256-pixel JPEG. The method returns the next screen started
        // for a result, which is the crop screen, or null when no crop follows.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new DeviceMediaStore());
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(Constants.PHOTO_REQUEST_CODE, picker.requestCode);
        shadowOf(activity.getContentResolver()).registerInputStream(PICKED, jpeg(256));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * A saved photo has code 0, a path under photoDir and a non-empty file.
     */
    void assertSaved(JSONObject result) throws Exception {
        assertEquals(0, result.getInt("code"));
        assertTrue(result.getString("data").startsWith(photoDir() + "/"));
        assertTrue(new File(result.getString("data")).length() > 0);
    }

    @Test
    public void croppedPhotoIsSavedFromTheCropOutput() throws Exception {
        // A width and height of 64 make the activity open the crop screen on the picked URI, with
        // outputX set to 64.
        call(9, "{\"path\":\"" + photoDir() + "\",\"width\":64,\"height\":64}");
        ShadowActivity.IntentForResult crop = pick();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(PICKED, crop.intent.getData());
        assertEquals(64, crop.intent.getIntExtra("outputX", 0));
        // The crop screen writes its image to the output it was given and returns no data.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity.getContentResolver()).registerInputStream(output, jpeg(64));
        // With null data, the saved image must come from the stream registered for EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertSaved(awaitResult(100));
    }

    @Test
    public void cropResultWithABitmapIsSaved() throws Exception {
        call(9, "{\"path\":\"" + photoDir() + "\",\"width\":64,\"height\":64}");
        ShadowActivity.IntentForResult crop = pick();
        Bitmap cropped = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A "data" bitmap extra is saved at once, so results(100) is read without waiting.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertSaved(results(100).get(0));
    }

    @Test
    public void photoWithoutSizeIsSavedUncropped() throws Exception {
        // Without a size, pick returns null because no crop screen opens, and the picked image is
        // saved as it is.
        call(9, "{\"path\":\"" + photoDir() + "\"}");
        assertNull(pick());
        assertSaved(awaitResult(100));
    }

    @Test
    public void photoErrors() throws Exception {
        // Non-JSON content gives code -5 and opens no picker. Empty content still opens the
        // picker, but a result without data gives -6. A cancelled crop adds no result, so the
        // count stays 2.
        call(9, "not json");
        assertEquals(-5, results(100).get(0).getInt("code"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        call(9, "");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        assertEquals(-6, results(100).get(1).getInt("code"));

        // A cancelled crop saves nothing.
        call(9, "{\"path\":\"" + photoDir() + "\",\"width\":64,\"height\":64}");
        shadowOf(activity).receiveResult(pick().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, results(100).size());
    }

    @Test
    public void whatsAppOpensTheChat() throws Exception {
        // Id 21 opens the chat URL for phoneNumber, limited to the WhatsApp package.
        call(21, "{\"phoneNumber\":\"8613800000000\"}");
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=8613800000000", chat.getDataString());
        assertEquals("com.whatsapp", chat.getPackage());
    }

    @Test
    public void whatsAppErrors() throws Exception {
        // Bad JSON gives code -1. A chat intent that no activity resolves gives -2.
        call(21, "{phoneNumber");
        assertEquals(-1, results(21).get(0).getInt("code"));
        shadowOf(activity.getApplication()).checkActivities(true);
        call(21, "{\"phoneNumber\":\"8613800000000\"}");
        assertEquals(-2, results(21).get(1).getInt("code"));
    }

    @Test
    public void shareText() {
        // share_type 1 shares share_data as text, wrapped in a chooser.
        call(22, "{\"share_type\":1,\"share_data\":\"Join me\",\"share_title\":\"Invite\",\"share_pack\":\"\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareImageThroughTheFileProvider() throws Exception {
        File image = new File(activity.getCacheDir(), "shot.jpg");
        assertTrue(image.createNewFile());
        String params = "{\"share_type\":2,\"share_data\":\"" + image + "\",\"share_title\":\"Share\"}";
        call(22, params);
        assertNull("no app takes images", shadowOf(activity).getNextStartedActivity());

        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Receive");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        call(22, params);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // FileProvider.getUriForFile puts the file's absolute path under the given authority, so
        // the stream's path equals the image path, and read permission is granted.
        assertEquals("com.zenbevio.u3d.fileprovider", stream.getAuthority());
        assertEquals(image.getPath(), stream.getPath());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareWithBadParamsDoesNothing() {
        // share_type 0, empty share_data and non-JSON content each start nothing.
        call(22, "{\"share_type\":0,\"share_data\":\"Join me\"}");
        call(22, "{\"share_type\":1,\"share_data\":\"\"}");
        call(22, "not json");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
