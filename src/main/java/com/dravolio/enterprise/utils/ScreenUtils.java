/*
 * Converts dp and sp to pixels using the display's density and renders views into RGB_565 bitmaps.
 * Each snapshot method only chooses a height and hands over to snapShot. snapShot draws the view
 * on white, passes the bitmap to save, and returns it whether or not saving worked.
 */
package com.dravolio.enterprise.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 尺寸换算与截图
 */
public class ScreenUtils {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // and adding 0.5 gives 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // Uses scaledDensity, so the result follows the user's font-size setting as well as the
        // screen density.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 截取 ScrollView 的全部内容（含未显示部分），path 不为空时另存为 JPEG
     */
    public static Bitmap snapShotScrollView(Context context, ScrollView scrollView, String path) {
        int height = 0;
        // The children's heights are summed, so the bitmap covers the whole scrolled content, not
        // just the visible viewport.
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        return snapShot(scrollView, height, path);
    }

    /**
     * 截取控件当前显示的内容，path 不为空时另存为 JPEG
     */
    public static Bitmap snapShotView(Context context, View view, String path) {
        return snapShot(view, view.getHeight(), path);
    }

    /**
     * 白底绘制控件（控件需已完成布局）
     */
    private static Bitmap snapShot(View view, int height, String path) {
        // A height of 0 is raised to 1 because a bitmap cannot be 0 pixels high; the width is the
        // view's laid-out width.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), Math.max(height, 1), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // RGB_565 has no alpha channel, so this white fill decides how transparent areas of the
        // view come out.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        save(bitmap, path);
        return bitmap;
    }

    private static void save(Bitmap bitmap, String path) {
        if (StringUtils.isEmpty(path)) return;
        try (FileOutputStream out = new FileOutputStream(path)) {
            // JPEG quality 90 on a 0-100 scale; a failed write is only logged.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.w("ScreenUtils", "截图保存失败：" + e.getMessage());
        }
    }
}
