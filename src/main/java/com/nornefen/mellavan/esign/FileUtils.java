/*
 * Builds File paths under the app's external storage areas for a given Context. Private helpers
 * resolve the external files, data and cache roots. Public methods join a file name or a fixed
 * subfolder onto those roots, and the folder getters create their folder with mkdirs when it is
 * absent.
 */
package com.nornefen.mellavan.esign;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
    //获取外部存储根目录
    private static File getExternalFilesDir(Context context) {
        return context.getExternalFilesDir("");
    }

    //获取应用外部数据目录：外部文件目录若以"files"一级结尾，取其上一级
    private static File getExternalDataDir(Context context) {
        File filesDir = getExternalFilesDir(context);
        // If the external files root is a folder named files, its parent folder is used instead,
        // so a root ending in /files yields the folder above it.
        return "files".equals(filesDir.getName()) ? filesDir.getParentFile() : filesDir;
    }

    //获取缓存根目录
    private static File getExternalCachesDir(Context context){
       return context.getExternalCacheDir();
    }

    /**
     * 删除内部目录文件，只取文件名
     */
    public static boolean deleteInternalFile(Context context, String filename) {
        File file = new File(getExternalDataDir(context), filename);
        if (file.exists()) {
            return file.delete();
        }
        // A file that is already absent counts as deleted, so this returns true.
        return true;
    }

    /**
     * 获取内部目录文件，只取文件名
     */
    public static File getInternalFilePath(Context context, String filename) throws Exception {
        File file = new File(getExternalDataDir(context), filename);

        if (!file.exists()) {
            // The File is returned only if it exists, so callers must handle this checked
            // exception.
            throw new Exception("file not found");
        }
        return file;
    }

    public static File getVideoDir(Context context) {
        File videoDir = new File(getExternalFilesDir(context), "Video");
        if (!videoDir.exists() || !videoDir.isDirectory()) {
            // The result of mkdirs is not checked, and the File is returned either way.
            videoDir.mkdirs();
        }
        return videoDir;
    }

    public static File getPhotoDir(Context context) {
        // The photo and doc folders sit under the external cache root, while Video sits under the
        // external files root.
        File photoDir = new File(getExternalCachesDir(context), "photo");
        if (!photoDir.exists() || !photoDir.isDirectory()) {
            photoDir.mkdirs();
        }
        return photoDir;
    }

    public static File getDocDir(Context context) {
        File docDir = new File(getExternalCachesDir(context), "doc");
        if (!docDir.exists() || !docDir.isDirectory()) {
            docDir.mkdirs();
        }
        return docDir;
    }

    /**
     * Creates an esign folder under the shared external storage root and returns nothing.
     */
    public static void getExternalDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory(), "esign");
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    public static String getOtherDirs(Context context) {
        // Only builds the path string and does not create the Other folder.
        return getExternalFilesDir(context).getAbsolutePath() + "/Other";
    }

}
