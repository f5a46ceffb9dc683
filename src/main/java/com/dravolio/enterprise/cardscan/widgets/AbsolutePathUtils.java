/*
 * Resolves file paths for ID card scanning: a gallery Uri to a local path, and a directory for
 * result images.
 */
package com.dravolio.enterprise.cardscan.widgets;

import android.content.Context;
import android.net.Uri;

import com.dravolio.enterprise.utils.GetFilePathFromUri;

import java.io.File;

/**
 * 身份证扫描的图片路径
 */
public class AbsolutePathUtils {

    /**
     * 相册选的图片（Uri）转成本地文件路径
     */
    public static String getAbsolutePath(Context context, Uri uri) {
        return GetFilePathFromUri.getFileAbsolutePath(context, uri);
    }

    /**
     * 扫描结果图片的目录，以 "/" 结尾
     */
    public static String getPicFileDirectoryPath(Context context) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so the app's
        // internal files directory is used instead.
        File dir = new File(base != null ? base : context.getFilesDir(), "idcard");
        if (!dir.exists()) dir.mkdirs();
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }
}
