package com.dravolio.enterprise.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择文件返回的 Uri 转成本地文件路径：file:// 直接取路径，content:// 复制到应用缓存目录（保留原文件名）后返回副本路径
 */
public class GetFilePathFromUri {

    /**
     * 读取失败为 null
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        // The copy takes the source's name, so picking another file with the same display name
        // overwrites the earlier copy.
        File file = new File(context.getCacheDir(), getFileName(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null; the method then returns null.
            if (in == null) return null;
            // Copied in 8 KB chunks, so a large file is never held in memory whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.w("GetFilePathFromUri", "读取文件失败：" + e.getMessage());
            return null;
        }
    }

    private static String getFileName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !StringUtils.isEmpty(cursor.getString(0))) {
                // getName keeps only the last path segment: a display name such as "a/b.pdf"
                // becomes "b.pdf", so the copy stays directly inside the cache directory.
                return new File(cursor.getString(0)).getName();
            }
        }
        // Used when the provider gives no cursor, no row or a blank name; picks made in different
        // milliseconds get different names.
        return "file_" + System.currentTimeMillis();
    }
}
