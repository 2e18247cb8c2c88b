/*
 * Shared log tag and distinct request codes that let the activity tell gallery pick, crop, sign-in
 * and permission replies apart.
 */
package com.zenbevio.u3d;

public class Constants {
    public static final String TAG="Client";
    /**
     * 调用系统相册-选择图片
     */
    public static final int PHOTO_REQUEST_CODE = 1000;
    /**
     * 调用系统相册-剪裁
     */
    public static final int PHOTO_REQUEST_CROP = 1001;

    public static final int RC_SIGN_IN = 1002;

    public static final int PERMISSION_REQUEST_CODE = 1003;
}
