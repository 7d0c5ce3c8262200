/*
 * Drives MyJavascriptInterface under Robolectric with a fresh Activity and checks each bridge call
 * by its visible effects: files in external and app storage, started intents, requested
 * permissions, toasts, queued downloads and MediaStore rows. The certificate tests run the full
 * cycle against the shared TestCa. getDownCertp10 makes a key pair and a PKCS#10 request, the CA
 * answers with a PKCS#7 chain, and installCert stores it; later calls list, sign with and delete
 * the stored entry by serial number. installCert is expected to refuse a certificate for any key
 * other than the one the request made, so a request must come first. Face checks set the answer
 * that ZIMFacade returns and collect what each callback receives.
 */
package com.nornefen.mellavan.esign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.deviceid.module.x.cn;
import com.aliyun.aliyunface.api.ZIMFacade;
import com.aliyun.aliyunface.api.ZIMResponse;
import com.mellavan.cert.TestCa;
import com.mellavan.cert.pkcs.PKCS7;
import com.mellavan.cert.x509.X509Cert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyJavascriptInterfaceTest {
    /**
     * It is static, so every test's certificates chain to the same root; each issued certificate
     * lasts one day.
     */
    private static final TestCa CA = new TestCa();
    private static final String CREDIT = "91350100MA0000000X";
    /**
     * A new bridge comes with each test instance, which JUnit makes for each test method.
     */
    private final MyJavascriptInterface bridge = new MyJavascriptInterface();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots it first found; each test here has its own folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Registers an external storage folder, so calls that write under external storage have
        // one.
        ShadowEnvironment.addExternalDir("sdcard");
        // setup() takes the activity through create, start and resume, so it can start activities
        // and request permissions.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Company, credit code and signet type are fixed; only the user and the apply type vary. The
     * result is the Base64 request, or a message or empty string when the request is refused.
     */
    private String request(String appSign, String applyType) {
        return bridge.getDownCertp10(activity, appSign, "SampleCorp", CREDIT, "DS", applyType);
    }

    /**
     * Requests, has the CA sign the request, installs the result, then returns the parsed
     * certificate list.
     */
    private JSONArray installNewCert() throws Exception {
        assertTrue(bridge.installCert(activity, "demo", CA.p7b(request("demo", "NEW"))));
        return JSON.parseArray(bridge.getLocalCertList(activity, "demo"));
    }

    private File appFile(String name, byte[] content) throws Exception {
        // mkdirs is needed because the app's external files folder may not exist yet; Files.write
        // then creates or truncates the named file.
        File dir = activity.getExternalFilesDir("");
        dir.mkdirs();
        return Files.write(new File(dir, name).toPath(), content).toFile();
    }

    @Test
    public void appStartsFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // The manifest's application class is created at startup and stores itself in
        // App.instance.
        assertSame(RuntimeEnvironment.getApplication(), App.instance);
    }

    @Test
    public void bridgeCheckPrintsItsArguments() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures standard output; the finally block restores it, so a failing call leaves later
        // tests printing normally.
        System.setOut(new PrintStream(printed));
        try {
            bridge.test();
            bridge.testOneParams("a", "b");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("原生工具类可用"));
        assertTrue(printed.toString().contains("a---b"));
    }

    @Test
    public void versionComesFromTheManifest() {
        assertEquals("3.0.4", bridge.getAppVersionName(activity));
        // The version code comes back as a string.
        assertEquals("6", bridge.getAppVersionCode(activity));
    }

    @Test
    public void certificateRequestIsAnRsa2048Pkcs10() throws Exception {
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.decode(request("demo", "NEW"), Base64.DEFAULT));
        // verify checks the request's signature with the request's own public key, which the next
        // line shows is a new 2048-bit key.
        assertTrue(csr.verify());
        assertEquals(2048, ((RSAPublicKey) csr.getPublicKey()).getModulus().bitLength());
        // An empty credit code yields an empty string instead of a request.
        assertEquals("", bridge.getDownCertp10(activity, "demo", "SampleCorp", "", "DS", "NEW"));
    }

    @Test
    public void installedCertificateIsListed() throws Exception {
        assertEquals("[]", bridge.getLocalCertList(activity, "demo"));
        JSONArray list = installNewCert();
        assertEquals(1, list.size());
        JSONObject cert = list.getJSONObject(0);
        // The serial number is in uppercase hex, the form later passed to getSealHashSign and
        // deleteCert.
        assertTrue(cert.getString("sn").matches("[0-9A-F]+"));
        assertEquals("Test CA", cert.getString("issuer"));
        // The company name appears lower-cased in the stored subject.
        assertTrue(cert.getString("subject").contains("O=samplecorp"));
        // The dates are compared as strings, so the check is meaningful only while their format
        // sorts by time.
        assertTrue(cert.getString("expireDate").compareTo(cert.getString("issueDate")) > 0);
        // issueTo is expected to be this fixed 32-character lowercase hex string rather than the
        // company name.
        assertEquals("202cb962ac59075b964b07152d234b70", cert.getString("issueTo"));
    }

    @Test
    public void certificateForAnotherKeyIsNotInstalled() throws Exception {
        // The request makes and keeps a key pair. The certificate below is for a fresh, unrelated
        // key, so installing it must fail and leave the list empty.
        request("demo", "NEW");
        X509Cert other = new X509Cert(CA.issue(TestCa.newKeyPair(1024).getPublic(), new X509Name("CN=other")).getEncoded());
        String p7b = new PKCS7(new X509Cert[]{other}).getPKCS7Base64(false);
        assertFalse(bridge.installCert(activity, "demo", p7b));
        assertEquals("[]", bridge.getLocalCertList(activity, "demo"));
    }

    @Test
    public void sealHashIsSignedWithTheCertificateKey() throws Exception {
        String sn = installNewCert().getJSONObject(0).getString("sn");
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("seal".getBytes());
        String hashBase64 = Base64.encodeToString(hash, Base64.NO_WRAP);
        // The hash goes in as Base64 without line breaks, together with the serial number that
        // picks the key.
        String signature = bridge.getSealHashSign(activity, "demo", hashBase64, sn);
        X509Certificate cert = certificate(sn);
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(cert.getPublicKey());
        // The verifier feeds the 32 hash bytes as the message to SHA256withRSA, so the bridge's
        // signature must cover those bytes the same way, hashing them once more.
        verifier.update(hash);
        assertTrue(verifier.verify(Base64.decode(signature, Base64.DEFAULT)));
        // A serial number with no stored certificate gives an empty string.
        assertEquals("", bridge.getSealHashSign(activity, "demo", hashBase64, "ABCDEF"));
    }

    @Test
    public void deletedCertificateLeavesTheList() throws Exception {
        String sn = installNewCert().getJSONObject(0).getString("sn");
        assertTrue(bridge.deleteCert(activity, "demo", sn));
        assertEquals("[]", bridge.getLocalCertList(activity, "demo"));
        // A second delete of the same serial number reports false.
        assertFalse(bridge.deleteCert(activity, "demo", sn));
    }

    private X509Certificate certificate(String sn) throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // Certificates are stored per lower-cased company and per user, in a keystore file named
        // by the serial number; the entry alias appends CertificateEntry to the serial number.
        File jks = new File(Environment.getExternalStorageDirectory(), "samplecorp/demo/" + sn + ".jks");
        try (InputStream in = new FileInputStream(jks)) {
            store.load(in, "1qaz@WSX".toCharArray());
        }
        return (X509Certificate) store.getCertificate(sn + "CertificateEntry");
    }

    @Test
    public void renewedCertificateInstallsOnTheDeviceHoldingTheFirstKey() throws Exception {
        installNewCert();
        // The first key for user demo is on this device, so both the RENEW and the CHANG requests
        // are answered and their certificates install, giving three entries.
        for (String applyType : new String[]{"RENEW", "CHANG"}) {
            String csr = request("demo", applyType);
            assertTrue(applyType, bridge.installCert(activity, "demo", CA.p7b(csr)));
        }
        assertEquals(3, JSON.parseArray(bridge.getLocalCertList(activity, "demo")).size());
        // Another user with no certificate installed on the device gets a fixed message back
        // instead of a request, for either type.
        assertEquals("需要在续签证书和变更证书的设备上操作", request("elsewhere", "RENEW"));
        assertEquals("需要在续签证书和变更证书的设备上操作", request("elsewhere", "CHANG"));
    }

    @Test
    public void faceMetaHoldsTheDeviceRecord() {
        JSONObject meta = JSON.parseObject(bridge.getMetaInfo(activity));
        assertEquals(activity.getPackageName(), meta.getString("appName"));
        // The device record is nested JSON that includes a t key.
        assertTrue(meta.getJSONObject("deviceRecord").containsKey("t"));
    }

    @Test
    public void faceVerifyPassesOnlyOnCode1000AndNamesEachFailure() {
        List<String> results = new ArrayList<>();
        bridge.setFaceResult((flag, msg) -> results.add(flag + " " + msg));
        // Before any setAnswer call in this test, verify reports the failure text to the
        // setFaceResult callback.
        bridge.verify(activity, "zim-1");
        ZIMFacade.setAnswer(response(1000, "ok"));
        // Code 1000 is the only passing code; it is reported as true together with the response's
        // own msg.
        bridge.verify(activity, "zim-1");
        int[] codes = {2006, 2003, 2002, 1003, 1001, 3001};
        for (int code : codes) {
            ZIMFacade.setAnswer(response(code, "other"));
            // Each failure code goes to the callback passed with this call. Traced in order: 2006
            // gives the general failure text, 2003 the device time error, 2002 the network error,
            // 1003 the interruption, 1001 the system error, and an unlisted code such as 3001
            // passes its own msg.
            bridge.verify(activity, "zim-1", (flag, msg) -> results.add(flag + " " + msg));
        }
        assertEquals(List.of("false 刷脸失败，认证未通过。", "true ok", "false 刷脸失败，认证未通过。", "false 客户端设备时间错误。",
                "false 网络错误。", "false 验证中断。", "false 系统错误。", "false other"), results);
    }

    private static ZIMResponse response(int code, String msg) {
        ZIMResponse response = new ZIMResponse();
        response.code = code;
        response.msg = msg;
        return response;
    }

    @Test
    public void deviceRecordHoldsTimeAndData() throws Exception {
        // The lower bound is taken before start, so the check holds however long start runs.
        long before = System.currentTimeMillis();
        cn record = new cn();
        record.start(activity);
        org.json.JSONObject json = (org.json.JSONObject) record.a();
        assertTrue(Long.parseLong(json.getString("t")) >= before);
        assertEquals("", json.getString("data"));
    }

    @Test
    public void compressImageKeepsOnlyNearBlackPixels() throws Exception {
        Bitmap image = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // One dark pixel near black and one white pixel; the result must keep the first and make
        // the second fully transparent.
        image.setPixel(0, 0, Color.rgb(20, 20, 25));
        image.setPixel(1, 0, Color.WHITE);
        // Creates the empty file, which the PNG then overwrites.
        File file = appFile("sign.png", new byte[0]);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The input was written as lossless PNG, so exact pixel values can be compared after the
        // decode.
        byte[] png = Base64.decode(bridge.compressImage(file.getPath()), Base64.DEFAULT);
        Bitmap result = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(Color.rgb(20, 20, 25), result.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, result.getPixel(1, 0));
    }

    @Test
    public void permissionsAreRequested() {
        bridge.hasStoragePermissions(activity);
        // Each has* call requests its own group, in the same order as in PermissionUtils.
        assertArrayEquals(PermissionUtils.PERMISSION_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        bridge.hasUpdatePermission(activity);
        assertArrayEquals(PermissionUtils.PERMISSION_UPDATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        bridge.hasPhotoPermission(activity);
        assertArrayEquals(PermissionUtils.PERMISSION_PHOTO, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Once the all-files app-op is set to errored, the storage check opens the system settings
        // page for that access instead.
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        bridge.hasStoragePermissions(activity);
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void qrCodeIsSavedInThePhotoFolderAndOpened() {
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        String base64 = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
        assertTrue(bridge.saveCorpQrCode(activity, "corp", base64));
        // The Base64 PNG is saved in the photo folder under the given name with .jpg added.
        assertTrue(new File(FileUtils.getPhotoDir(activity), "corp.jpg").length() > 0);
        assertTrue(new File(FileUtils.getPhotoDir(activity), "folder.jpg").mkdir());
        // A directory already holding the target name makes saving fail.
        assertFalse(bridge.saveCorpQrCode(activity, "folder", base64));
        bridge.openCorpQrCode(activity, "corp");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        // The file is offered through a content URI, not a file URI.
        assertEquals("content", view.getData().getScheme());

        // A name that climbs out of the photo folder is refused, nothing is written above the
        // folder, and opening that name starts no activity.
        assertFalse(bridge.saveCorpQrCode(activity, "../corp", base64));
        assertFalse(new File(FileUtils.getPhotoDir(activity).getParentFile(), "corp.jpg").exists());
        bridge.openCorpQrCode(activity, "../corp");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openFileNeedsTheFileAndAViewer() throws Exception {
        assertFalse(bridge.openFile(activity, "contract.pdf", "application/pdf"));
        // Each failure shows its own toast: first for a missing file, then for no app that handles
        // the type.
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        appFile("contract.pdf", "%PDF".getBytes());
        assertFalse(bridge.openFile(activity, "contract.pdf", "application/pdf"));
        assertEquals("未安装PDF阅读器", ShadowToast.getTextOfLatestToast());

        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, so the viewer's filter
        // needs it in order to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        assertTrue(bridge.openFile(activity, "contract.pdf", "application/pdf"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // With a viewer present, the view intent is wrapped in a chooser that keeps the MIME type.
        assertEquals("application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void downloadIsQueued() {
        bridge.saveFileToDevice(activity, "https://files.example/contract.pdf", "contract.pdf");
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download is queued, titled with the file name and pointing at the given URL.
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("contract.pdf", shadowOf(request).getTitle());
        assertEquals(Uri.parse("https://files.example/contract.pdf"), shadowOf(request).getUri());
    }

    @Test
    public void appFileIsDeleted() throws Exception {
        File file = appFile("old.pdf", new byte[]{1});
        assertTrue(bridge.deleteInternalFile(activity, "old.pdf"));
        assertFalse(file.exists());
    }

    @Test
    public void updateInstallsTheDownloadedPackage() throws Exception {
        // A missing package file gives false.
        assertFalse(bridge.updateAndroidApk(activity, "esign.apk"));
        appFile("esign.apk", new byte[]{1});
        assertTrue(bridge.updateAndroidApk(activity, "esign.apk"));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent carries the APK MIME type and a content URI.
        assertEquals("content", install.getData().getScheme());
    }

    private Cursor downloads(String title) {
        // Looks up Downloads rows by title and reads only the _ID column.
        return activity.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Downloads._ID}, MediaStore.Downloads.TITLE + "=?", new String[]{title}, null);
    }

    @Test
    public void fileIsSavedToDownloads() throws Exception {
        byte[] content = "contract".getBytes();
        appFile("contract.pdf", content);
        assertTrue(bridge.saveFileToDownloads(activity, "contract.pdf", "saved.pdf"));
        try (Cursor cursor = downloads("saved.pdf")) {
            assertTrue(cursor.moveToFirst());
            Uri entry = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            try (InputStream in = activity.getContentResolver().openInputStream(entry)) {
                assertArrayEquals(content, in.readAllBytes());
            }
        }
        // A missing source gives false and inserts no row under the target title.
        assertFalse(bridge.saveFileToDownloads(activity, "missing.pdf", "none.pdf"));
        try (Cursor cursor = downloads("none.pdf")) {
            assertFalse(cursor.moveToFirst());
        }
    }

    @Test
    public void sharedContentIsCopiedIntoTheDocFolder() throws Exception {
        byte[] content = "shared".getBytes();
        Uri uri = Uri.parse("content://com.example.share/contract.pdf");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        // The content is copied into the doc folder, and the copy's path is returned.
        File copy = new File(bridge.copyContentProviderFileToSandBox(activity, uri.toString()));
        assertEquals(FileUtils.getDocDir(activity), copy.getParentFile());
        assertArrayEquals(content, Files.readAllBytes(copy.toPath()));
        Uri unreadable = Uri.parse("content://com.example.share/unreadable.pdf");
        shadowOf(activity.getContentResolver()).registerInputStream(unreadable, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read error");
            }
        });
        // A stream that fails on read makes the copy return null.
        assertNull(bridge.copyContentProviderFileToSandBox(activity, unreadable.toString()));
    }

    @Test
    public void screenshotsAreScreenSizedPngs() {
        int width = bridge.getScreenWidth(activity);
        int height = bridge.getScreenHeight(activity);
        int statusBar = bridge.getStatusBarHeight(activity);
        Bitmap full = bridge.captureWithStatusBar(activity);
        assertEquals(width, full.getWidth());
        assertEquals(height, full.getHeight());
        byte[] png = Base64.decode(bridge.captureWithoutStatusBar(activity), Base64.DEFAULT);
        Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(width, shot.getWidth());
        // The capture without the status bar is shorter by the status bar height; statusBar must
        // be positive for this check to mean anything.
        assertEquals(height - statusBar, shot.getHeight());
        assertTrue(statusBar > 0);
        // Capturing also leaves a test.jpg in the photo folder.
        assertTrue(new File(FileUtils.getPhotoDir(activity), "test.jpg").length() > 0);
    }
}
