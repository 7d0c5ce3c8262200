/*
 * Gives the shared external storage root and makes sure a directory path exists.
 */
package com.mellavan.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * 外部共享存储根目录
     */
    public static File getRootPath() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 目录不存在则创建
     */
    public static boolean createOrExistsDir(String dirPath) {
        File dir = new File(dirPath);
        // An existing path counts only if it is a directory; otherwise mkdirs creates any missing
        // parents and reports whether that worked.
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }
}
