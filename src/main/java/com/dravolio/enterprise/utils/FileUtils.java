/*
 * Finds or creates the app's folder on external storage, and deletes single files or whole folder
 * trees.
 */
package com.dravolio.enterprise.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * 本地文件目录（外部存储下的 dravolio 目录，存分享用的图片和下载的文件）
 */
public class FileUtils {

    public static String createPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "dravolio");
        // A failed mkdirs is only logged; the path is returned anyway, so callers must cope with a
        // folder that does not exist.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w("FileUtils", "创建目录失败：" + dir);
        }
        return dir.getAbsolutePath();
    }

    public static String createPath(Context context) {
        return createPath();
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteFile(File file) {
        // listFiles is null for a plain file, which ends the recursion; children are deleted first
        // because a folder must be empty before delete can remove it.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
