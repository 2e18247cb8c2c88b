/*
 * Starts Android share flows from a JSON request: OnShare parses it and hands text to shareText or
 * a file path to sharePic, using the ClientActivity instance as the context. Each builds an
 * ACTION_SEND intent, optionally limited to one package, and opens it through a chooser titled
 * with share_title.
 */
package com.zenbevio.u3d;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtil {


    private static final String TAG = "ShareUtil";

    public static void OnShare(String params) {
        JSONObject jsParams = null;
        int share_type = 0;
        String share_data = "";
        String share_title = "";
        String share_pack = "";
        try {
            jsParams = new JSONObject(params);
            // Missing keys fall back to defaults, so only malformed JSON returns early above; e.g.
            // {"share_type":2,"share_data":"/x/a.png"} goes to sharePic.
            share_type = jsParams.optInt("share_type",0);
            share_data = jsParams.optString("share_data");
            share_title = jsParams.optString("share_title","");
            share_pack = jsParams.optString("share_pack","");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // A type of 0, which is also the default when the key is absent, is rejected, as is empty
        // data; types other than 1 and 2 pass this check but start nothing.
        if(share_type == 0 || TextUtils.isEmpty(share_data)) {
            Log.e(TAG,"OnShare error params");
            return;
        }
        if(share_type == 1) {
            shareText(ClientActivity.getInstance(),share_data,share_title, share_pack);
        }  else if (share_type == 2){
            sharePic(ClientActivity.getInstance(), share_data,share_title, share_pack);
        }

    }


    public static void shareText(Context context, String contents,String title, String pack) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        //分享的文本内容  
        share.putExtra(Intent.EXTRA_TEXT, contents);
        if(TextUtils.isEmpty(pack) == false) {
            share.setPackage(pack);
        }
        context.startActivity(Intent.createChooser(share, title));
    }

    public static void sharePic(Context context, String filepath, String title, String pack) {
        File file = new File(filepath);
        if (!file.exists()) {
            Log.e(TAG,"OnShare error filepath:"+filepath);
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider",file)); //通过fileProvider创建一个content类型的Uri
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        share.setType("image/*");
        if(TextUtils.isEmpty(pack) == false) {
            share.setPackage(pack);
        }
        Intent shareIntent = Intent.createChooser(share, title);
        // The check runs on the inner intent, so if no app, or not the pinned package, takes image
        // shares, nothing starts and nothing is logged.
        if(share.resolveActivity(context.getPackageManager())!=null){
            context.startActivity(shareIntent);
        }
    }
}
