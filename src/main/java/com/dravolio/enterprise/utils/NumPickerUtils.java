/*
 * Resizes the NumberPicker wheels inside date and time pickers and recolours their divider. The
 * three public resize methods differ only in the dp sizes they pass to resize. resize walks the
 * picker's view tree and gives each NumberPicker it finds a fixed width and side margins.
 */
package com.dravolio.enterprise.utils;

import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.dravolio.enterprise.R;

import java.lang.reflect.Field;

/**
 * 日期、时间选择器（spinner 样式）里各个滚轮的宽度和分隔线颜色
 */
public class NumPickerUtils {

    /**
     * 每个滚轮宽 50dp，左右各留 5dp
     */
    public static void resizePikcer(ViewGroup picker) {
        resize(picker, 50, 5);
    }

    /**
     * 日期和时间并排显示时收窄：每个滚轮宽 40dp，左右各留 2dp
     */
    public static void resizePickerDate(DatePicker picker) {
        resize(picker, 40, 2);
    }

    public static void resizePickerTime(TimePicker picker) {
        resize(picker, 40, 2);
    }

    /**
     * Recursive; any View that is neither a NumberPicker nor a ViewGroup is left alone. The new
     * LinearLayout params replace whatever params the wheel had. At density 3, 50dp and 5dp give a
     * 150 px wheel with 15 px on each side, and 40dp and 2dp give 120 px and 6 px.
     */
    private static void resize(View view, int widthDp, int marginDp) {
        if (view instanceof NumberPicker) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ScreenUtils.dip2px(view.getContext(), widthDp), ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = ScreenUtils.dip2px(view.getContext(), marginDp);
            params.setMargins(margin, 0, margin, 0);
            view.setLayoutParams(params);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                resize(group.getChildAt(i), widthDp, marginDp);
            }
        }
    }

    /**
     * 分隔线改为主题色（系统未开放此设置，经反射修改，失败时保持系统样式）
     */
    public static void setDividerColor(NumberPicker picker) {
        try {
            // Reads a private framework field by name; if the platform has no such field, the
            // catch below leaves the picker unchanged.
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(picker, new ColorDrawable(CommonUtils.getColor(R.color.main_color)));
            // A reflective field write does not trigger a redraw, so the picker is invalidated
            // here.
            picker.invalidate();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.w("NumPickerUtils", "分隔线颜色未改：" + e);
        }
    }
}
