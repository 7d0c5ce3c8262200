/*
 * Groups the Android permission names that are requested together: storage access, installing
 * update packages, and camera or photo access. READ_EXTERNAL_STORAGE appears in both the storage
 * and the photo group.
 */
package com.nornefen.mellavan.esign;

import android.Manifest;

public class PermissionUtils {

    //文件读写权限
    public static final String[] PERMISSION_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    //安装升级包权限
    public static final String[] PERMISSION_UPDATE = {
            Manifest.permission.REQUEST_INSTALL_PACKAGES
    };

    //相机/相册权限
    public static final String[] PERMISSION_PHOTO = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
}
