/*
 * Hosts the Unity player and serves as the native side of a string-based bridge: Unity calls
 * OnCallNative with a message id and payload, and the activity dispatches to Device, CheckAdopt,
 * ShareUtil, the referrer helper and the Google and Facebook helpers, returning a string. A static
 * reference to the live instance lets static helpers reach a Context. The launch Uri is recorded
 * as start parameters, and pause and resume are forwarded to the GameManager object. A one-shot
 * fix is taken through the Baidu LocationClient and its result goes back through NativeCmd.
 * Activity results for photo pick and crop are routed here and handed on to Device.
 */
package com.zenbevio.u3d;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientActivity extends UnityPlayerActivity
{
    /**
     * Set to the newest activity in onCreate; showToast and Device read it to get a Context and to
     * start activities for result.
     */
    static ClientActivity instance = null;
    /**
     * Data Uri of the launching or a later intent, as a string. It is null until an intent carries
     * a Uri, and "" after CleanStartParams. An intent without a Uri leaves the previous value in
     * place.
     */
    String m_StartParams;
    GoogleHelp m_GoogleHelp;
    FaceBookHelp m_FaceBookHelp;
    /**
     * Stays null if construction throws, so each use checks it first.
     */
    public LocationClient mLocationClient = null;

    public static ClientActivity getInstance()
    {
        // Null until the first onCreate has run.
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Quits and drops a player the field already holds, before super.onCreate sets up the
        // player.
        if(mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }
        super.onCreate(savedInstanceState);
        // Published early so that Device code reached from here and from Unity calls can obtain
        // the activity through getInstance.
        instance = this;
        // Captures the launching intent's Uri; onNewIntent repeats this for intents delivered to
        // the running activity.
        InitStartParams(getIntent());

        if (m_GoogleHelp == null) {
            m_GoogleHelp = new GoogleHelp(getApplication());
        }

        if (m_FaceBookHelp == null) {
            m_FaceBookHelp = new FaceBookHelp();
        }

        // Asks for storage, location and phone-state permissions at start; the same check runs
        // again on CMD_LOCATION_START and CMD_REQUEST_PERMISSION.
        requestPermission();
        GoogleReferrerHelper.getIns().start(this);

        // 在使用SDK前，需自行结合隐私政策设置合规使用方式，并在同意用户隐私政策后再进行SDK初始化
        LocationClient.setAgreePrivacy(true);

        //使用百度定位
        try {
            //定位初始化
            mLocationClient = new LocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //通过LocationClientOption设置LocationClient相关参数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks the SDK to fill getLocationDescribe in each result.
        option.setIsNeedLocationDescribe(true);
        //设置locationClientOption
        //注册LocationListener监听器
        MyLocationListener myLocationListener = new MyLocationListener();
        // Options and listener attach only when the client was built; start() is deferred until
        // Unity sends CMD_LOCATION_START.
        if (mLocationClient != null){
            mLocationClient.setLocOption(option);
            mLocationClient.registerLocationListener(myLocationListener);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A later intent overwrites the start parameters only when it carries a Uri.
        InitStartParams(intent);
    }

    protected void InitStartParams(Intent intent)
    {
        if(null==intent)
            return;
        Uri uri = intent.getData();
        if(null==uri)
            return;
        m_StartParams =  uri.toString();
        Log.i(Constants.TAG, uri.toString());
    }

    protected String GetStartParams()
    {
        return m_StartParams;
    }

    protected void CleanStartParams()
    {
        // Empty string rather than null, so after cleaning GetStartParams returns "" instead of
        // null.
        m_StartParams = "";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 手机进入后台
        UnityPlayer.UnitySendMessage("GameManager","OnPause","");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // 手机返回前台
        UnityPlayer.UnitySendMessage("GameManager","OnResume","");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a fix that may still be pending when the activity goes away.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    /**
     * Each branch either performs an action and falls through to return "", or returns a value
     * directly. Photo, WhatsApp and location results are not returned here; they arrive later
     * through NativeCmd messages. Unmatched ids are handed to the Google helper and its string is
     * returned. Location start and permission request also end there, after local work.
     */
    public String OnCallNative(int msgId,  String content)
    {
        Log.i(Constants.TAG, "OnCallNative:" + msgId);
        if(NativeCmd.CMD_INTENT==msgId)
        {
            Device.StartAction(this, content);
        }
        else if(NativeCmd.CMD_CLIP_TEXT==msgId)
        {
            // 拷贝字符串
            Device.ClipDataToClipboard(this, content);
        }
        else if(NativeCmd.CMD_GET_CLIP_TEXT==msgId)
        {
            // 读取剪切板
            return Device.GetTextFromClipboard(this);
        }
        else if(NativeCmd.CMD_GET_OS_VERSION==msgId)
        {
            // 读取安卓系统版本
            return Device.GetOSVersion();
        }
        else if(NativeCmd.CMD_GET_START_PARAMS==msgId)
        {
            // 获取启动参数
            return GetStartParams();
        }
        else if(NativeCmd.CMD_OPEN_PHOTO==msgId) {
            //调用打开相册拍照
            Device.OpenPhoto(content);
        } else if (msgId == NativeCmd.CMD_FACEBOOK_LOGIN) {
            //调用FaceBook登陆
            m_FaceBookHelp.login();
        } else if (msgId == NativeCmd.CMD_FACEBOOK_LOGOUT) {
            m_FaceBookHelp.logOut();
        } else if (msgId == NativeCmd.CMD_SCHEME_WHATSAPP) {

            Device.OpenWhatsApp(this, content);
        } else if (msgId == NativeCmd.CMD_GET_IMEI) {
            // Can be null on Android 6 to 9 without phone-state permission, or when the lookup
            // throws.
            return Device.getIMEI(ClientActivity.getInstance());
        } else if (msgId == NativeCmd.CMD_SYSTEM_SHARE) {
            ShareUtil.OnShare(content);
        } else if (msgId == NativeCmd.CMD_GET_LANGUAGE) {
            return Device.getLanguageCode();
        } else if (msgId == NativeCmd.CMD_GET_COUNTRY) {
            return Device.getCountryCode();
        } else if (msgId == NativeCmd.CMD_CLEAN_START_PARAMS) {
            CleanStartParams();
        } else if (msgId == NativeCmd.CMD_LOCATION_START) {
            //开启定位
            if (mLocationClient != null){
                // Starts a fix; the listener stops the client after the first result, so every
                // later fix needs another CMD_LOCATION_START.
                mLocationClient.start();
            }
            //请求用户定位权限
            requestPermission();
            return m_GoogleHelp.OnCallNative(msgId, content);
        } else if (msgId == NativeCmd.CMD_ISX86_SUPPORT) {
            // Returns "1" or "" as the x86 flag.
            return CheckAdopt.IsX86Support();
        } else if (msgId == NativeCmd.CMD_CPU_PRODUCT) {
            return CheckAdopt.getCPUABI();
        } else if (msgId == NativeCmd.CMD_GOOGLE_REFERRER) {
            return GoogleReferrerHelper.getIns().referrerUrl;
        } else if (msgId == NativeCmd.CMD_GOOGLE_REFERRER_EX) {
            return GoogleReferrerHelper.getIns().getInfoEx();
        } else if (msgId == NativeCmd.CMD_REQUEST_PERMISSION) {
            requestPermission();
            // Permissions are requested locally, but what Unity receives is the Google helper's
            // answer.
            return m_GoogleHelp.OnCallNative(msgId, content);
        } else {
            // 其余消息交给Google处理
            return m_GoogleHelp.OnCallNative(msgId, content);
        }
        return "";
    }

    /**
     * Inner class so it can stop mLocationClient. It packs each fix into a JSON event keyed
     * "methon" = location_result, with coordinates, radius, coordinate type, loc type code and
     * description. The event is sent under CMD_LOCATION_RESULT.
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location){
            //此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果

            //获取纬度信息
            double latitude = location.getLatitude();
            //获取经度信息
            double longitude = location.getLongitude();
            //获取定位精度，默认值为0.0f
            float radius = location.getRadius();
            //获取经纬度坐标类型，以LocationClientOption中设置过的坐标类型为准
            String coorType = location.getCoorType();
            //获取定位类型、定位错误返回码
            int errorCode = location.getLocType();
            //获取位置语义化信息
            String describe = location.getLocationDescribe();
            JSONObject eventJson = new JSONObject();
            try{
                eventJson.put("methon","location_result");
                eventJson.put("latitude",latitude);
                eventJson.put("longitude",longitude);
                eventJson.put("radius",radius);
                eventJson.put("coorType",coorType);
                eventJson.put("errorCode",errorCode);
                eventJson.put("describe",describe);
                NativeCmd.SendMessageResult(NativeCmd.CMD_LOCATION_RESULT,eventJson.toString());
            }catch (JSONException e){
                e.printStackTrace();
            }
            //关闭定位
            if (mLocationClient != null){
                // Stopping after each result makes location one-shot.
                mLocationClient.stop();
            }


        }
    }
    /**
     * Callable from any thread, because the toast is posted to the UI thread of the current
     * instance. A missing activity or empty text does nothing.
     */
    public static void showToast(final String text, final int duration) {
        final Activity act = ClientActivity.getInstance();
        if (act == null || TextUtils.isEmpty(text)) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(act, text, duration).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Google helper gets first claim on every result; a true return ends handling, so the
        // Facebook and photo logic never see it.
        if (m_GoogleHelp.onActivityResult(requestCode, resultCode, data))
            return;
        // Facebook handling does not end processing; the same result still reaches the photo
        // checks below.
        if (m_FaceBookHelp != null)
            m_FaceBookHelp.onActivityResult(requestCode, resultCode, data);

        // A crop that wrote its image to the crop output (EXTRA_OUTPUT, return-data false) hands
        // back no "data" bitmap; the image is then saved from that output.
        if (requestCode == Constants.PHOTO_REQUEST_CROP && resultCode == RESULT_OK
                && (data == null || data.getExtras() == null || data.getExtras().getParcelable("data") == null)) {
            // On Android 11+ the crop wrote into the MediaStore row from createImageFile, and
            // older versions wrote to imageCropFile. SavePhoto then decodes it on a worker thread.
            Device.SavePhoto(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Device.g_uri : Uri.fromFile(Device.imageCropFile));
            return;
        }
        // A null data Intent ends processing here.
        if (data == null) {
            return;
        }
        // Gallery pick result: the Uri goes to the crop step, which may skip cropping when no
        // target size is set.
        if (requestCode == Constants.PHOTO_REQUEST_CODE) {
            //获取调用相册选取图片Intent中的Uri
            Device.startPhotoZoom(data.getData());
        } else if (requestCode == Constants.PHOTO_REQUEST_CROP) {
            //判断Intent中是否存在剪切图片的extra
            Bundle extras = data.getExtras();
            if (extras != null) {
                //获取结果
                Bitmap croppedBitmap = extras.getParcelable("data");
                if (croppedBitmap != null) {
                    try {
                        Log.i("Unity","缩放图片完毕，准备保存Bitmap");
                        // Taken when the crop app returned the bitmap inline instead of writing to
                        // the output.
                        Device.SaveBitmap(croppedBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 动态申请存储权限
     */
    private void requestPermission() {
        //判断是否为android 6及以上手机
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //先判断有没有权限 ，没有就在这里进行权限的申请
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
             || ContextCompat.checkSelfPermission(this,    // 读写文件
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {


                //请求外部存储的权限
                String[] permissions = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE};

                // The result arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
                ActivityCompat.requestPermissions(this, permissions, Constants.PERMISSION_REQUEST_CODE);
            } else {
                //说明权限已经申请了
                onPermissionsGranted();
            }
        } else {
            //系统版本低于android 6，这里不动态申请权限
            onPermissionsGranted();
        }
    }

    /**
     * Re-checks the actual permission state rather than grantResults. Only storage read/write and
     * phone state decide the outcome here; location is not re-checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constants.PERMISSION_REQUEST_CODE) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Log.e(Constants.TAG, "fail");
            } else {
                onPermissionsGranted();
            }
        }
    }

    /**
     * Only writes a log line.
     */
    private void onPermissionsGranted() {
        Log.e(Constants.TAG, "success");
    }
}
