/*
 * Bundles the native operations an e-signing front end calls into: face verification, certificate
 * request, install, listing, deletion and hash signing, image filtering, runtime permission
 * prompts, file saving, opening and installing, and screen capture. Certificate calls address a
 * store named by appSign plus an environment suffix from getEnvironmentName, so all four
 * alias-based methods reach the same store for the same appSign. The certInstaller field links
 * getDownCertp10 to a later installCert, and faceResult must be set through setFaceResult before
 * the two-argument verify reports. Many methods catch exceptions and return "", false or null
 * instead of throwing.
 */
package com.nornefen.mellavan.esign;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.mellavan.cert.CertArgs;
import com.mellavan.cert.CertHandler;
import com.mellavan.cert.CertInstaller;
import com.mellavan.face.FaceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MyJavascriptInterface {

    /**
     * Exclusive upper bound on the brightest RGB channel for isBlackColor, so a pixel with any
     * channel at 110 or above is not black.
     */
    private final int maxColorBlack = 110;
    /**
     * Largest allowed gap between the brightest and darkest channel of a black pixel, which
     * rejects dark but tinted pixels; for example (20,20,60) has a gap of 40 and fails.
     */
    private final int mColorDifMax = 20;

    /**
     * Set by getDownCertp10 and reused by installCert, so an install only works after a request
     * made on this same instance; without one, installCert's call fails, the exception is caught
     * and it returns false.
     */
    CertInstaller certInstaller;
    /**
     * Receiver for the two-argument verify; it is read when the callback fires, so it only has to
     * be set before the result arrives, and while it is null the result is dropped.
     */
    MyFaceResult faceResult;

    public MyJavascriptInterface() {
        System.out.println("----调用成功---------");
    }


    /**
     * 人脸识别
     *
     * @param context
     * @return
     */
    public String getMetaInfo(Context context) {
        return FaceUtils.getMeta(context);
    }


    /**
     * 人脸核验，结果回调到faceResult
     *
     * @param context
     * @param meta
     */
    public void verify(Context context, String meta) {
        // Reports through the shared faceResult field, so a later setFaceResult call redirects
        // results of a verification already in progress.
        FaceUtils.verify(context, meta, new FaceUtils.FaceCallback() {
            @Override
            public void success(String msg) {
                System.out.println("success:" + msg);
                if (faceResult != null) {
                    faceResult.setResult(true, msg);
                }
            }

            @Override
            public void fail(String msg) {
                System.out.println("fail:" + msg);
                if (faceResult != null) {
                    faceResult.setResult(false, msg);
                }
            }
        });
    }

    public void setFaceResult(MyFaceResult myFaceResult) {
        this.faceResult = myFaceResult;
    }


    /**
     * 人脸核验，结果回调到传入的result
     *
     * @param context
     * @param meta
     * @param result
     */
    public void verify(Context context, String meta,MyFaceResult result) {
        // Same flow as the other verify, but results go to the passed-in receiver and the
        // faceResult field is ignored, so callers with different receivers do not overwrite each
        // other.
        FaceUtils.verify(context, meta, new FaceUtils.FaceCallback() {
            @Override
            public void success(String msg) {
                System.out.println("success:" + msg);
                if (result != null) {
                    result.setResult(true, msg);
                }
            }

            @Override
            public void fail(String msg) {
                System.out.println("fail:" + msg);
                if (result != null) {
                    result.setResult(false, msg);
                }
            }
        });
    }

    /**
     * 对图片进行压缩
     *
     * @return
     */
    public String compressImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // Shrinks both sides by 20% until the pixel buffer is under 51 × 10240 bytes; a 1000×1000
        // image at 4 bytes per pixel (3,906 KB / 10 = 390) goes 800, 640, 512, 409, then stops at
        // 327×327 (427,716 bytes, giving 41).
        while (bitmap.getByteCount() / 1024 / 10 > 50) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.8), (int) (bitmap.getHeight() * 0.8),
                    true);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // ARGB_8888 carries an alpha channel, which the transparent background written for
        // non-black pixels needs.
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // 创建同样尺寸的图片
        for (int h = 0; h < height; h++) {
            for (int w = 0; w < width; w++) {
                // One getPixel/setPixel call per pixel; the shrinking loop above bounds this at
                // roughly 130,000 pixels for a 4-byte-per-pixel image.
                int pixel = bitmap.getPixel(w, h); // 获取原图像素值
                int newPixel = getBlackColor(pixel); // 处理后的像素值
                resultBitmap.setPixel(w, h, newPixel); // 设置新图像的像素值
            }
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG keeps the transparency produced above; as a lossless format it ignores the quality
        // argument.
        resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        // NO_WRAP yields one Base64 line with no inserted line breaks.
        return Base64.encodeToString(imageBytes, Base64.NO_WRAP);
    }


    /**
     * Returns "" only when the manifest meta-data "Environment" equals "release"; a missing key
     * defaults to "debug", and a missing key or lookup failure gives "_debug".
     */
    private String getEnvironmentName(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String environment = appInfo.metaData.getString("Environment", "debug");
            if ("release".equals(environment)) {
                return "";
            }
            return "_debug";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "_debug";
        }
    }


    /**
     * 获取本地证书列表
     *
     * @param context
     * @param appSign
     * @return
     */
    public String getLocalCertList(Context context, String appSign) {
        String listString = "";
        try {
            // For appSign "abc" the alias is "abc" in release builds and "abc_debug" otherwise;
            // the other certificate methods build it the same way.
            String certAlia = appSign + getEnvironmentName(context);
            CertHandler handler = CertHandler.create(certAlia);
            // A successful call with no certificates serializes to an empty JSON array, while any
            // failure returns "", so callers can tell the two apart.
            listString = JSON.toJSONString(handler.getCertList());
            System.out.println("6666666----=" + listString);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return listString;
        }

    }

    /**
     * 获取申请证书信息
     *
     * @param context
     * @param appSign
     * @param corpName
     * @param creditCode
     * @return
     */
    public String getDownCertp10(Context context, String appSign, String corpName, String creditCode, String dsignature,String applyType) {
        String downCert = "";
        String certAlia = appSign + getEnvironmentName(context);
        // Exception message that is passed back to the caller verbatim instead of the empty
        // result.
        String renewOnSameDevice = "需要在续签证书和变更证书的设备上操作";
        CertArgs args = new CertArgs();
        args.setCorpName(corpName);
        args.setCreditCode(creditCode);
        args.setSignetType(dsignature);
        args.setUserName(certAlia);
        args.setApplyType(applyType);
        try {
            // The installer is kept in a field because installCert must later install the issued
            // certificate into this same request context.
            certInstaller = CertInstaller.create(args);
            downCert = certInstaller.createCertRequest();
        } catch (Exception e) {
            e.printStackTrace();
            // Only an exception whose message equals the same-device text is surfaced; every other
            // failure yields "".
            if (renewOnSameDevice.equals(e.getMessage())) {
                downCert = renewOnSameDevice;

            }
        } finally {
            return downCert;
        }
    }

    /**
     * 项目申请的证书进行下载安装
     *
     * @param context
     * @param appSign
     * @param caString
     * @return
     */
    public boolean installCert(Context context, String appSign, String caString) {
        System.out.println("certBase64----=" + caString);

        boolean isRegister = true;
        try {
            // Uses the installer from the last getDownCertp10 call; context and appSign are not
            // used here.
            certInstaller.installCert(caString);
        } catch (Exception e) {
            isRegister = false;
            e.printStackTrace();
        }
        return isRegister;

    }

    /**
     * 删除本地证书
     *
     * @param context
     * @param appSign
     * @param uniqueValue
     * @return
     */
    public boolean deleteCert(Context context, String appSign, String uniqueValue) {
        boolean isDeleteCert = true;
        try {
            String certAlia = appSign + getEnvironmentName(context);
            CertHandler handler = CertHandler.create(certAlia);
            // The certificate is picked by uniqueValue within the alias store; any failure,
            // including a missing store, returns false.
            handler.deleteCert(uniqueValue);

        } catch (Exception e) {
            isDeleteCert = false;
            e.printStackTrace();
        } finally {
            return isDeleteCert;
        }
    }


    /**
     * 对签章hash进行签名，返回hash-sign
     *
     * @param context
     * @param appSign
     * @param hash
     * @return
     */
    public String getSealHashSign(Context context, String appSign, String hash, String uniqueValue) {
        String signResult = "";
        try {
            String certAlia = appSign + getEnvironmentName(context);
            CertHandler handler = CertHandler.create(certAlia);
            // Signs the supplied hash with the certificate matching uniqueValue; failures leave
            // signResult at "", which callers must treat as no signature.
            signResult = handler.sign(uniqueValue, hash);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return signResult;
        }
    }


    public void testOneParams(String item1, String item2) {
        System.out.println("testTwoParams-=" + item1 + "---" + item2);
    }


    /**
     * The context must be an Activity, since it is cast for the permission request; request code
     * 211 identifies the storage result.
     */
    public void hasStoragePermissions(Context context) {
        //适配安卓11以上决定权限管理开启权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 and later, all-files access is checked first; runtime storage
            // permissions are asked for only once it is granted.
            if (Environment.isExternalStorageManager()) {
                if (!EasyPermissions.hasPermissions(context, PermissionUtils.PERMISSION_STORAGE)) {
                    EasyPermissions.requestPermissions((Activity) context, "请允许文件访问权限！", 211, PermissionUtils.PERMISSION_STORAGE);
                }
            } else {
                // Opens the system settings screen; nothing reports the user's choice back, so the
                // caller has to invoke this method again afterwards.
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                context.startActivity(intent);
            }
        } else {
            if (!EasyPermissions.hasPermissions(context, PermissionUtils.PERMISSION_STORAGE)) {
                //没有权限，去申请
                EasyPermissions.requestPermissions((Activity) context, "请允许文件访问权限！", 211, PermissionUtils.PERMISSION_STORAGE);
            }
        }

    }

    /**
     * Request code 212 separates the install-package permission result from the storage (211) and
     * photo (213) requests; the context must be an Activity.
     */
    public void hasUpdatePermission(Context context) {
        //安装升级包权限
        if (!EasyPermissions.hasPermissions(context, PermissionUtils.PERMISSION_UPDATE)) {
            //没有权限，去申请
            EasyPermissions.requestPermissions((Activity) context, "请允许安装升级包权限！", 212, PermissionUtils.PERMISSION_UPDATE);
        }
    }

    /**
     * Request code 213 marks the camera/gallery permission result; the context must be an
     * Activity.
     */
    public void hasPhotoPermission(Context context) {
        if (!EasyPermissions.hasPermissions(context, PermissionUtils.PERMISSION_PHOTO)) {
            //没有权限，去申请
            EasyPermissions.requestPermissions((Activity) context, "请允许相机/相册访问权限！", 213, PermissionUtils.PERMISSION_PHOTO);
        }
    }


    public boolean saveCorpQrCode(Context context, String photoName, String base64) {
        String filePath = FileUtils.getPhotoDir(context).getPath();
        File file = new File(filePath, photoName + ".jpg");
        // Canonical-path check rejects names such as "../x" that would resolve outside the photo
        // directory.
        if (!isInsideDir(filePath, file)) {
            return false;
        }
        boolean isSuccess = true;
        FileOutputStream fileOutputStream = null;
        try {
            // Malformed Base64 or undecodable image bytes end in an exception caught below, so the
            // method returns false rather than throwing.
            byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            fileOutputStream = new FileOutputStream(file);
            // The image is re-encoded as PNG at quality 100 under the name with the .jpg suffix;
            // the return value reflects whether encoding succeeded.
            isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (FileNotFoundException e) {
            isSuccess = false;
            e.printStackTrace();
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;

    }

    public void openCorpQrCode(Context context, String qrCodeName) {
        String filePath = FileUtils.getPhotoDir(context).getPath();
        File file = new File(filePath, qrCodeName + ".jpg");
        if (!isInsideDir(filePath, file)) {
            return;
        }
        // The authority must match the FileProvider declared by the app, and the photo directory
        // must be one of its configured paths, otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, "com.nornefen.mellavan.esign.fileProvider", file);
        Intent photoIntent = new Intent(Intent.ACTION_VIEW);
        photoIntent.addCategory(Intent.CATEGORY_DEFAULT);
        photoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        photoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 添加新任务标志
        photoIntent.setDataAndType(uri, "image/*");
        context.startActivity(photoIntent);
    }

    public boolean openFile(Context context, String fileName, String fileType) {
        boolean isSuccess = true;
        Uri uri = null;
        try {
            // Looks up the file in the app's internal storage through FileUtils; an unresolved
            // path makes getUriForFile throw, which ends in the "file not found" toast.
            uri = FileProvider.getUriForFile(context, "com.nornefen.mellavan.esign.fileProvider", FileUtils.getInternalFilePath(context, fileName));
            Intent pdfintent = new Intent(Intent.ACTION_VIEW);
            pdfintent.addCategory(Intent.CATEGORY_DEFAULT);
            pdfintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pdfintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 添加新任务标志
            pdfintent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            pdfintent.setDataAndType(uri, fileType);
            PackageManager pdfpkgManager = context.getPackageManager();
            // Checks that some app can handle the MIME type before starting the chooser, so a
            // missing viewer gives a toast and false instead of an exception.
            List<ResolveInfo> list = pdfpkgManager.queryIntentActivities(pdfintent, 0);
            if (!list.isEmpty()) {
                Intent chooser = Intent.createChooser(pdfintent, "选择PDF查看器");
                context.startActivity(chooser);
            } else {
                isSuccess = false;
                Toast.makeText(context, "未安装PDF阅读器", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure, including a path outside the provider's roots, reports false with a
            // toast.
            isSuccess = false;
            e.printStackTrace();
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
        } finally {
            return isSuccess;
        }
    }

    /**
     * Hands the download to the system DownloadManager, which saves fileName into the public
     * Downloads folder and shows a notification when done; the queued download id is not kept, so
     * progress cannot be tracked from here.
     */
    public void saveFileToDevice(Context context, String fileUrl, String fileName) {
        // 创建请求对象
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));

        // 设置请求属性，例如显示标题、描述等
        request.allowScanningByMediaScanner();
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // 设置文件保存路径和保存名字
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // 获取系统下载服务
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // 将请求加入下载队列中
        downloadManager.enqueue(request);
    }

    public void test() {
        //原生工具类可用
        Log.e("666666", "原生工具类可用");
        System.out.println("6666666----=原生工具类可用");
    }


    // 判断文件是否位于指定目录之内
    private static boolean isInsideDir(String dirPath, File file) {
        try {
            // A null dirPath becomes "", whose canonical path is the process's working directory.
            String base = new File(dirPath == null ? "" : dirPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            // Appending the separator stops a sibling such as "/data/photos2/a" from matching the
            // base "/data/photos".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            // Canonical paths resolve ".." segments and symbolic links, so the prefix test
            // compares where the file really lives.
            return target.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 提取图片中的黑色部分
    private int getBlackColor(int color) {
        // Pixels judged black are returned with their original ARGB value; everything else becomes
        // fully transparent.
        if (isBlackColor(color)) {
            int alpha = Color.alpha(color);
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);

            return Color.argb(alpha, red, green, blue);
        } else {
            return Color.TRANSPARENT; // 非黑色部分设置为透明
        }
    }

    // 提取图片中的红色部分
    private int getRedColor(int color) {
        // Keeps pixels classed as red by isRedColor unchanged and makes the rest transparent, the
        // same way getBlackColor treats black.
        if (isRedColor(color)) {
            int alpha = Color.alpha(color);
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);

            return Color.argb(alpha, red, green, blue);
        } else {
            return Color.TRANSPARENT; // 非红色部分设置为透明
        }
    }

    // 判断颜色是否为黑色
    private boolean isBlackColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int maxRGB = Math.max(Math.max(red, green), blue);
        // Gap between brightest and darkest channel; a small gap means the colour is close to
        // grey.
        int mColorDif = maxRGB - Math.min(Math.min(red, green), blue);
        // For example (30,40,45) has max 45 and gap 15, so it is kept, while (100,100,130) fails
        // because its max reaches 110 or more.
        return maxRGB < maxColorBlack && mColorDif <= mColorDifMax;
    }

    // 判断颜色是否为红色
    private boolean isRedColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int maxRGB = Math.max(Math.max(red, green), blue);
        int mColorDif = maxRGB - Math.min(Math.min(red, green), blue);
        // Accepts bright, strongly saturated pixels: (200,40,40) has max 200 and gap 160, so it
        // passes; (120,100,90) has a gap of only 30 and fails. Any dominant channel qualifies, not
        // only red.
        return maxRGB > 90 && mColorDif >= 90;
    }

    public String getAppVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "1.0.1";
        try {
            // Reads the version name of this app's own package; the flag asks for activity info
            // that is not used here.
            versionName = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            return versionName;
        }
    }


    public String getAppVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 10;
        try {
            // Integer version code of this app's package, returned to the caller as a decimal
            // string.
            versionCode = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            return String.valueOf(versionCode);
        }
    }


    public boolean deleteInternalFile(Context context, String fileName) {
        // Delegates to FileUtils, which resolves fileName inside the app's internal storage.
        return FileUtils.deleteInternalFile(context, fileName);
    }


    public boolean updateAndroidApk(Context context, String fileName) {
        try {
            File file = FileUtils.getInternalFilePath(context, fileName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uriForFile = FileProvider.getUriForFile(context, "com.nornefen.mellavan.esign.fileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
            // True means only that the installer activity was started, not that installation
            // finished.
            return true;
        } catch (Exception e) {
            System.out.println("Exception--=" + e.toString());
            return false;
        }

    }


    public boolean saveFileToDownloads(Context context, String appFileName, String saveFileName) throws IOException {
        boolean isSave = false;
        // Saving goes through MediaStore only on Android 10 and later; older versions return false
        // without writing anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.DISPLAY_NAME, saveFileName);
            values.put(MediaStore.Downloads.MIME_TYPE, "application/octet-stream"); // 替换为文件的MIME类型
            values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
            // Creates the Downloads entry first; a null URI means nothing was created and false is
            // returned.
            Uri uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                isSave = true;
                // Both streams are closed by try-with-resources; the copy runs in 1024-byte chunks
                // from the internal file named appFileName.
                try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
                     InputStream inputStream = new FileInputStream(FileUtils.getInternalFilePath(context, appFileName))) {
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                } catch (Exception e) {
                    isSave = false;
                    // On a failed copy the new MediaStore row is deleted so no empty or partial
                    // entry stays in Downloads.
                    context.getContentResolver().delete(uri, null, null);
                    e.printStackTrace();
                }
            }
        }
        return isSave;
    }

    public String copyContentProviderFileToSandBox(Context context, String cpPath) {
        File file = null;
        System.out.println("-copyContentProviderFileToSandBox-cpPath---=" + cpPath);
        // cpPath is expected to be a content URI in string form, which the content resolver opens
        // below.
        Uri copyUri = Uri.parse(cpPath);
        System.out.println("-copyContentProviderFileToSandBox-cpPath---=" + copyUri.toString());
        try {
            context.grantUriPermission(context.getPackageName(), copyUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            InputStream is = context.getContentResolver().openInputStream(copyUri);
            InputStream inputStream = new BufferedInputStream(is);
            if (is == null) return null;
            // Name is the current time in milliseconds plus ".pff" inside the app's document
            // directory, so each call gets its own file.
            String sandBoxFilePath = FileUtils.getDocDir(context).getAbsolutePath() + "/" + System.currentTimeMillis() + ".pff";
            file = new File(sandBoxFilePath);
            if (!file.exists()) file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            OutputStream outputStream = new BufferedOutputStream(fos);
            int bytesRead;
            byte[] buffer = new byte[1024];
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            is.close();
            inputStream.close();
            fos.close();
            outputStream.close();
        } catch (Exception e) {
            file = null;
            e.printStackTrace();
            System.out.println("-copyContentProviderFileToSandBox-Exception---=" + e.toString());
        } finally {
            // Callers receive the absolute path of the copy, or null when the stream could not be
            // opened or copying failed.
            if (file == null) return null;
            return file.getAbsolutePath();
        }
    }


    public boolean saveBitmapToPhoto(Context context, Bitmap bmp) {
        boolean isSuccess = true;
        String filePath = FileUtils.getPhotoDir(context).getPath();
        // The fixed name means each call overwrites the previous image.
        File file = new File(filePath, "test.jpg");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            isSuccess = bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (FileNotFoundException e) {
            isSuccess = false;
            e.printStackTrace();
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }


    /**
     * 获取带状态栏的屏幕截屏
     *
     * @param activity
     * @return
     */
    public Bitmap captureWithStatusBar(Activity activity) {

        View view = activity.getWindow().getDecorView();
        // The drawing cache renders the whole decor view, including the status bar area, into a
        // bitmap.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        int width = getScreenWidth(activity);
        int height = getScreenHeight(activity);

        // Crops to the default display size; the copy is taken before the cache is destroyed,
        // because destroying it releases the cached bitmap.
        Bitmap bp = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        view.destroyDrawingCache();
        return bp;

    }

    /**
     * 获取不带状态栏的截屏
     *
     * @param activity
     * @return
     */
    public String captureWithoutStatusBar(Activity activity) {

        System.out.println("-执行-base64---=");
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        // A device with a 2340-pixel-high display and an 80-pixel status bar is cropped from y =
        // 80 with a height of 2260.
        int statusBarHeight = getStatusBarHeight(activity);


        int width = getScreenWidth(activity);
        int height = getScreenHeight(activity);

        Bitmap bp = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height
                - statusBarHeight);
        view.destroyDrawingCache();
        // Also writes the capture to test.jpg in the photo directory as a side effect, replacing
        // any earlier capture.
        saveBitmapToPhoto(activity, bp);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        System.out.println("base64---=" + Base64.encodeToString(imageBytes, Base64.NO_WRAP));
        // Returns the same single-line Base64 PNG that was printed above.
        return Base64.encodeToString(imageBytes, Base64.NO_WRAP);
    }

    /**
     * 获取屏幕长宽
     *
     * @param context
     * @return
     */
    public int getScreenHeight(Context context) {

        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Size of the default display as reported by the window manager; both screenshot methods
        // crop to this.
        return manager.getDefaultDisplay().getHeight();

    }

    public int getScreenWidth(Context context) {

        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getWidth();

    }

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public int getStatusBarHeight(Context context) {

        int result = 0;
        // Looks up the platform's status_bar_height dimension; when the identifier is 0 (not
        // found) the height stays 0 and no crop is applied.
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources()
                    .getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
