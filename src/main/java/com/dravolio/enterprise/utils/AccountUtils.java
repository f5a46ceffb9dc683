/*
 * Static arithmetic helpers that turn each double into a BigDecimal with BigDecimal.valueOf,
 * compute on the decimal values and convert back to double. Methods taking a scale round half-up
 * to that many places through round; div defaults to DIV_SCALE and format fixes four places.
 */
package com.dravolio.enterprise.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额的精确加减乘除（BigDecimal），避免 double 直接运算的误差，如 0.1 + 0.2 为 0.3
 */
public class AccountUtils {
    /**
     * Default places for div, so 1 divided by 3 gives 0.3333333333.
     */
    private static final int DIV_SCALE = 10;

    public static double add(double v1, double v2) {
        // valueOf goes through the double's shortest decimal text, so 0.1 becomes exactly 0.1;
        // this overload does no rounding before converting back.
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * 结果四舍五入保留 scale 位小数
     */
    public static double add(double v1, double v2, int scale) {
        return round(BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)), scale);
    }

    public static double sub(double v1, double v2, int scale) {
        return round(BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)), scale);
    }

    public static double mul(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double mul2(double v1, double v2, int scale) {
        return round(BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)), scale);
    }

    /**
     * v2 为 0 时抛 ArithmeticException
     */
    public static double div(double v1, double v2) {
        return div(v1, v2, DIV_SCALE);
    }

    public static double div(double v1, double v2, int scale) {
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 四舍五入保留四位小数（抄表单价最多四位）
     */
    public static double format(double value) {
        return round(BigDecimal.valueOf(value), 4);
    }

    private static double round(BigDecimal value, int scale) {
        return value.setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
