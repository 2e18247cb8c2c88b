/*
 * Static helpers behind the native bridge: clipboard, OS version, locale, device id, intent
 * launching, WhatsApp, and a photo pipeline. OpenPhoto sets the save folder and target size and
 * opens the gallery, then ClientActivity.onActivityResult calls startPhotoZoom. That step either
 * decodes the pick directly or launches a crop into a target from createImageFile. SaveBitmap then
 * writes a JPEG and reports its path. The steps share state only through the static fields, so a
 * second request started before the first ends overwrites g_uri and imageCropFile. Outcomes go
 * back through NativeCmd.SendMessageResult, and most methods need ClientActivity to exist.
 */
package com.zenbevio.u3d;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class Device {
    /**
     * Folder that SaveBitmap writes into. OpenPhoto replaces it only with a path that exists or
     * could be created, and the value persists across later requests.
     */
    public static String PHOTO_PATH = Environment.getExternalStorageDirectory().toString(); // 保存相册位置

    /**
     * OpenPhoto overwrites both sizes on every call with a non-empty payload and falls back to -1
     * for a missing key. Omitting width therefore disables cropping until a payload sets it again.
     */
    public static int WIDTH = 128; // 要保存图像的宽，如果为-1则不缩放

    public static int HEIGHT = 128; // 要保存图像的高，如果为-1则不缩放

    /**
     * Set by createImageFile on Android 11+ as the MediaStore row the crop writes into;
     * onActivityResult reads it back.
     */
    public static Uri g_uri; // 裁图Uri

    /**
     * Crop target from the latest startPhotoZoom; below Android 11 onActivityResult reads it back
     * through Uri.fromFile.
     */
    public static File imageCropFile; // 裁图文件

    /**
     * Throws if no activity exists yet or if getExternalFilesDir returns null because external
     * storage is unavailable.
     */
    public static File getAppRootDirPath(){
        //应用私有储存
        return ClientActivity.getInstance().getExternalFilesDir(null).getAbsoluteFile();
    }

    /**
     * Names files IMG_<yyyyMMdd_HHmmss>_CROP.jpg or IMG_<yyyyMMdd_HHmmss>.jpg, so two calls in the
     * same second share a name. On Android 11+ the returned File in public Pictures is only a path
     * recorded in a new MediaStore row, and g_uri holds that row's Uri. Earlier versions return a
     * path under capture in the app folder. Any exception yields null.
     */
    public static File createImageFile(Context context,boolean isCrop) {
        String imageFile = "";
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            if(isCrop) {
                imageFile = "IMG_" + timeStamp + "_CROP.jpg";
            }else{
                imageFile = "IMG_" + timeStamp + ".jpg";
            }

            File capturePath = new File(getAppRootDirPath() + File.separator + "capture");
            if (!capturePath.exists()) {
                capturePath.mkdirs();
            }
            File crop = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                crop = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + imageFile);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, crop.getAbsolutePath());
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imageFile);
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                g_uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                crop = new File(capturePath.getAbsolutePath() + File.separator + imageFile);
            }

            return crop;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Returns the first clip item's text, or "" when there is no service, no clip, or an item
     * without text.
     */
    static String GetTextFromClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return "";
        }

        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            CharSequence text = clip.getItemAt(0).getText();
            if (text == null) {
                return "";
            }

            return text.toString();
        }

        return "";
    }

    static String GetOSVersion() {
        // SDK level as a decimal string, e.g. "30" on Android 11.
        return "" + Build.VERSION.SDK_INT;
    }

    /**
     * Copies the text and echoes it in a long toast; empty text leaves the clipboard untouched.
     * Toast creation needs a thread with a Looper.
     */
    static void ClipDataToClipboard(Context context, String strParam) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }

        if (TextUtils.isEmpty(strParam)) {
            return;
        }

        clipboard.setPrimaryClip(ClipData.newPlainText(null, strParam));
        Toast.makeText(context, strParam, Toast.LENGTH_LONG).show();
    }

    /**
     * A payload such as {"action":"android.intent.action.VIEW","data":"<uri>"} becomes an Intent
     * with that action and the parsed data Uri. A missing action, bad JSON or no matching activity
     * only prints a trace.
     */
    static void StartAction(Context context, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        try {
            JSONObject jsParams = new JSONObject(content);
            String action = jsParams.optString("action", "");
            String data = jsParams.optString("data", "");

            if (TextUtils.isEmpty(action))
                return;

            Intent newintent;
            if (TextUtils.isEmpty(data)) {
                newintent = new Intent(action);
            } else {
                newintent = new Intent(action, Uri.parse(data));
            }

            context.startActivity(newintent);
        } catch (JSONException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开相册拍照
     */
    static public void OpenPhoto(String content) {
        // An empty payload keeps the previous path and size and opens the gallery straight away.
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsParams = new JSONObject(content);
                String path = jsParams.optString("path", "");
                if (!TextUtils.isEmpty(path)) {
                    File pathFile = new File(path);
                    if (!pathFile.exists()) {
                        // The path is adopted only if it exists or was just created, so a failed
                        // mkdirs keeps the old folder.
                        boolean success = pathFile.mkdirs();
                        if (success) {
                            PHOTO_PATH = path;
                        } else {
                            Log.e(Constants.TAG, "mkdirs fail");
                        }
                    } else {
                        PHOTO_PATH = path;
                    }
                }
                // E.g. {"width":256} gives WIDTH 256 and HEIGHT -1, which later makes
                // startPhotoZoom skip cropping.
                WIDTH = jsParams.optInt("width", -1);
                HEIGHT = jsParams.optInt("height", -1);
            } catch (JSONException e) {
                e.printStackTrace();
                // Bad JSON reports -5 and never opens the gallery.
                NativeCmd.SendMessageResult(NativeCmd.CMD_PHOTO_RESULT, -5, "call params error");
                return;
            }
        }

        //启动相册
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The pick returns to ClientActivity.onActivityResult under PHOTO_REQUEST_CODE.
        ClientActivity.getInstance().startActivityForResult(pickIntent, Constants.PHOTO_REQUEST_CODE);
    }

    /**
     * All outcomes are reported under message 100: -6 for a null uri or an image that can't be
     * read, -5 when the crop file cannot be made, -4 when launching the crop fails; success arrives
     * later through SaveBitmap.
     */
    static public void startPhotoZoom(Uri uri) {
        if (uri == null) {
            Log.i(Constants.TAG, "读取相册缩放图片 ==>> uri为Null");
            NativeCmd.SendMessageResult(NativeCmd.CMD_PHOTO_RESULT, -6, "uri fail");
            return;
        }
        Log.i(Constants.TAG, "缩放图片 ==>> " + uri.toString());
        // Either size at -1 means no crop: the picked image is decoded and saved at its own size.
        if (WIDTH == -1 || HEIGHT == -1) {
            SavePhoto(uri);
            return;
        }
        // Also sets g_uri on Android 11+, which must happen before the EXTRA_OUTPUT extra below
        // reads it.
        imageCropFile = Device.createImageFile(ClientActivity.getInstance(), true); // 产生一个空的图片文件
        if (imageCropFile == null) {
            NativeCmd.SendMessageResult(NativeCmd.CMD_PHOTO_RESULT, -5, "crop file create fail");
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the crop app read the picked content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        //开启裁剪
        intent.putExtra("crop", "true");
        //缩放开关
        intent.putExtra("scale", true);
        //设置缩放比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //设置缩放输出大小
        intent.putExtra("outputX", WIDTH);
        // With the default 128 by 128 and the 1:1 aspect above, the result is a 128-pixel square.
        intent.putExtra("outputY", HEIGHT);
        //不返回data，返回图片的的话data不为null
        intent.putExtra("return-data", false);
        intent.putExtra("scaleUpIfNeeded", true);
        //如果指定了MediaStore.EXTRA_OUTPUT则无论是否设置了return-data的值总是返回null。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Both branches point the output at what onActivityResult decodes afterwards, so they
            // must match the version test there.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, g_uri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageCropFile));
        }
        //格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        // 开始裁切
        Log.i(Constants.TAG, "开始缩放");
        try {
            // Returns under PHOTO_REQUEST_CROP; if no app accepts the crop intent, -4 is reported
            // instead.
            ClientActivity.getInstance().startActivityForResult(intent, Constants.PHOTO_REQUEST_CROP);
        } catch (Exception e) {
            e.printStackTrace();
            NativeCmd.SendMessageResult(NativeCmd.CMD_PHOTO_RESULT, -4, "crop operate fail");
        }
    }

    /**
     * Decodes on a new thread, and SaveBitmap runs on that same thread and sends its own result. A
     * null bitmap and a read error both report -6.
     */
    static void SavePhoto(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(ClientActivity.getInstance().getContentResolver(), uri);
                    if (bitmap != null) {
                        SaveBitmap(bitmap);
                    } else {
                        NativeCmd.SendMessageResult(NativeCmd.CMD_PHOTO_RESULT, -6, "uri fail");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    NativeCmd.SendMessageResult(NativeCmd.CMD_PHOTO_RESULT, -6, "uri fail");
                }
            }
        }).start();
    }

    /**
     * 保存图片
     */
    public static void SaveBitmap(Bitmap bitmap) throws IOException {
        // Returns without sending any result message.
        if (null == bitmap) {
            Log.i(Constants.TAG, "SaveBitmap=>bitmap为Null");
            return;
        }
        // The name comes from milliseconds, with a slash added only if missing; e.g. folder
        // /sdcard/pics at time 1700000000000 gives /sdcard/pics/1700000000000.jpg.
        String img_path = PHOTO_PATH + (PHOTO_PATH.endsWith("/") ? "" : "/") + System.currentTimeMillis() + ".jpg";
        // Result codes from here: -3 file could not be opened, -1 flush or compress failed, -2
        // close failed, and 0 with the saved path on success.
        FileOutputStream fos = null;
        try {
            File fileFolder = new File(PHOTO_PATH);
            if (!fileFolder.exists()) {
                fileFolder.mkdirs();
            }

            fos = new FileOutputStream(img_path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            NativeCmd.SendMessageResult(NativeCmd.CMD_PHOTO_RESULT, -3, "create save file fail");
            return;
        }

        // Quality 100. The compress result is checked only after flush and close, so the stream is
        // released first.
        boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                fos.close();
            } catch (IOException ignored) {
            }
            NativeCmd.SendMessageResult(NativeCmd.CMD_PHOTO_RESULT, -1, "save bitmap fail");
            return;
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            NativeCmd.SendMessageResult(NativeCmd.CMD_PHOTO_RESULT, -2, "save bitmap fail");
            return;
        }
        if (!compressed) {
            NativeCmd.SendMessageResult(NativeCmd.CMD_PHOTO_RESULT, -1, "save bitmap fail");
            return;
        }
        NativeCmd.SendMessageResult(NativeCmd.CMD_PHOTO_RESULT, 0, img_path);
    }

    /**
     * Reads ANDROID_ID from settings on Android 10+. On 6 to 9 it returns null without phone-state
     * permission, otherwise the telephony device id, which older versions read directly. Any
     * exception yields null.
     */
    public static String getIMEI(Context context) {
        String id = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                id = Settings.System.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                } else {
                    id = telephonyManager.getDeviceId();
                }

            } else {
                id = telephonyManager.getDeviceId();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            id = null;
        }

        return id;
    }

    /**
     * A payload {"phoneNumber":"..."} opens a chat view restricted to the WhatsApp package. An
     * empty number or payload does nothing and sends no message. Bad JSON reports -1 and a failed
     * launch -2, both under CMD_SCHEME_WHATSAPP; success sends nothing.
     */
    public static void OpenWhatsApp(Context context, String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsParams = new JSONObject(content);
                String szPhoneNumber = jsParams.optString("phoneNumber", "");
                Log.w("Unity", "szPhoneNumber" + szPhoneNumber);
                if (!TextUtils.isEmpty(szPhoneNumber)) {
                    try {
                        Intent sendIntent = new Intent("android.intent.action.VIEW");
                        String url = "https://api.whatsapp.com/send?phone=" + szPhoneNumber;
                        sendIntent.setData(Uri.parse(url));
                        sendIntent.setPackage("com.whatsapp");
                        context.startActivity(sendIntent);
                    } catch (Exception e) {
                        Log.w("Unity", "WhatsApp is not installed.");
                        e.printStackTrace();
                        NativeCmd.SendMessageResult(NativeCmd.CMD_SCHEME_WHATSAPP, -2, "WhatsApp is not installed.");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                NativeCmd.SendMessageResult(NativeCmd.CMD_SCHEME_WHATSAPP, -1, "call params error");
                return;
            }
        }
    }

    /**
     * 获取剪切后的图片path
     */
    public static File getCropFile(Context context, Uri imageUri) {
        // Reads the DATA column of the Uri's first row as a File path, or returns null when the
        // query has no row.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(imageUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String path = cursor.getString(columnIndex);
            cursor.close();
            return new File(path);
        }
        cursor.close();
        return null;
    }

    public static String getCountryCode(){
        // Region of the default locale, e.g. "US" for en_US; it is "" when the locale has no
        // region.
        return Locale.getDefault().getCountry();
    }

    public static String getLanguageCode(){
        // Language of the default locale, e.g. "en".
        return Locale.getDefault().getLanguage();
    }
}
