/*
 * Static shortcuts for reading colours, drawables, strings, string arrays and display metrics,
 * plus two fixed system labels. Every resource getter calls getContext on each use and goes
 * through the Context it returns, so no method keeps a Context of its own.
 */
package com.dravolio.enterprise.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.dravolio.enterprise.LandLordApplication;

/**
 * 全局 Context 及资源读取
 */
public class CommonUtils {

    /**
     * 系统版本号，如 "11"
     */
    public static final String getSysVersion = Build.VERSION.RELEASE;

    public static Context getContext() {
        return LandLordApplication.getInstance();
    }

    public static int getColor(int colorId) {
        return ContextCompat.getColor(getContext(), colorId);
    }

    public static Drawable getDrawable(int drawableId) {
        return ContextCompat.getDrawable(getContext(), drawableId);
    }

    public static String getString(int stringId) {
        return getContext().getString(stringId);
    }

    /**
     * args fill the resource's format placeholders in order, e.g. a resource "%1$s 元" with "12"
     * gives "12 元".
     */
    public static String getString(int stringId, Object... args) {
        return getContext().getString(stringId, args);
    }

    public static String[] getStringArray(int arrayId) {
        return getContext().getResources().getStringArray(arrayId);
    }

    public static String getSystem() {
        return "Android";
    }

    /**
     * 屏幕分辨率，宽*高，如 "1080*1920"
     */
    public static String getScreenDispaly() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
