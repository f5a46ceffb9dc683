package com.dravolio.enterprise.utils;

import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 字符串判空、取值、金额格式化
 */
public class StringUtils {

    /**
     * null 为空；文字（String、Editable 等）去掉首尾空白后无内容为空；其它对象（如 TextView）只判 null
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) return true;
        // A TextView is not a CharSequence, so a non-null view always counts as non-empty; use
        // isTextEmpty to test a view's text.
        return obj instanceof CharSequence && obj.toString().trim().length() == 0;
    }

    public static boolean isTextEmpty(TextView textView) {
        return textView == null || isEmpty(textView.getText());
    }

    /**
     * 控件文字，去掉首尾空白
     */
    public static String getViewStr(TextView textView) {
        // textView must not be null; unlike isTextEmpty, this reads getText without checking.
        return textView.getText().toString().trim();
    }

    public static String formatStr(int resId, Object... args) {
        return CommonUtils.getString(resId, args);
    }

    /**
     * 最多两位小数，去掉末尾的 0：1500.0 为 "1500"，12.345 为 "12.35"
     */
    public static String double2Str(double value) {
        return format("0.##", value);
    }

    /**
     * 最多四位小数（抄表单价）
     */
    public static String double2Str4(double value) {
        return format("0.####", value);
    }

    /**
     * 千分位、两位小数：12345.6 为 "12,345.60"
     */
    public static String doble2StrByFlot(double value) {
        return format("#,##0.00", value);
    }

    private static String format(String pattern, double value) {
        // Locale.US fixes '.' as the decimal point and ',' as the grouping separator, so the
        // output is the same whatever the device locale.
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        // HALF_UP applied to BigDecimal.valueOf rounds the decimal digits as written: 1.005
        // formats as "1.01", although the nearest binary double lies just below 1.005.
        format.setRoundingMode(RoundingMode.HALF_UP);
        // NaN、无穷大（如除以 0）没有 BigDecimal 形式，直接按 double 格式化
        return Double.isNaN(value) || Double.isInfinite(value) ? format.format(value) : format.format(BigDecimal.valueOf(value));
    }

    /**
     * 转成两位小数，空或不是数字为 0
     */
    public static double toDouble(String str) {
        return toScale(str, 2);
    }

    public static double toDouble(TextView textView) {
        return toDouble(getViewStr(textView));
    }

    public static double toDouble4(String str) {
        return toScale(str, 4);
    }

    private static double toScale(String str, int scale) {
        // Blank input returns 0 before parsing. Any other text that BigDecimal rejects, such as
        // "12a", also gives 0, so callers cannot tell 0 from invalid input.
        if (isEmpty(str)) return 0;
        try {
            // E.g. " 12.345 " is trimmed, then rounded HALF_UP to 12.35 at scale 2, or kept as
            // 12.345 at scale 4.
            return new BigDecimal(str.trim()).setScale(scale, RoundingMode.HALF_UP).doubleValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int toInt(String str) {
        if (isEmpty(str)) return 0;
        try {
            // Only whole numbers parse: "12.5", or a value beyond the int range, makes parseInt
            // throw and the method return 0.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 32 位小写十六进制 MD5
     */
    public static String MD5(String str) {
        try {
            // The text is hashed as UTF-8; each of the 16 digest bytes becomes two hex digits, 32
            // characters in all.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected; wrapping it
            // unchecked spares callers a try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same result as MD5.
     */
    public static String Md5(String str) {
        return MD5(str);
    }
}
