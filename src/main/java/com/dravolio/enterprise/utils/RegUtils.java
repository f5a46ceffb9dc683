/*
 * Stateless validators built on regular expressions, plus a checksum for 18-digit ID numbers and a
 * probe of JSON shape. Every method except checkJSONType returns false or "" for null input.
 */
package com.dravolio.enterprise.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 格式校验：手机号、金额、身份证号、JSON 类型、地址中的省市区
 */
public class RegUtils {
    /**
     * Weights for the first 17 digits, position by position; ID_CHECKS maps the weighted sum mod
     * 11 to the required final character.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECKS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    /**
     * Each part is optional, lazy and at most 8 characters before its suffix, so in "广东省深圳市" the
     * match stops at the first 省 and the first 市 instead of running on to a later suffix.
     */
    private static final Pattern ADDRESS = Pattern.compile(
            "^(.{1,8}?(省|自治区))?(.{1,8}?(市|自治州|地区|盟))?(.{1,8}?(区|县|旗))?");

    /**
     * 11 位，1 开头、第二位 3 到 9
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * 非负金额，最多两位小数
     */
    public static boolean isMoney(String money) {
        return isMoney(money, 2);
    }

    /**
     * 非负数，最多 decimals 位小数，如 "12"、"0.5"、"3."
     */
    public static boolean isMoney(String money, int decimals) {
        // decimals is inserted into the regex. With 2, "12.5" and "3." pass but "1.234" and "-1"
        // fail; with 0, only forms like "12" or "12." pass.
        return money != null && money.matches("\\d+(\\.\\d{0," + decimals + "})?");
    }

    /**
     * 18 位身份证号（末位校验码）或 15 位老号码
     */
    public static boolean checkIdCard(String idCard) {
        if (idCard == null) return false;
        // The 15-digit form has no century in its date and no check digit, so format alone decides
        // it.
        if (idCard.matches("[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}")) return true;
        if (!idCard.matches("[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]"))
            return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The regex above ensures the first 17 characters are digits, so charAt(i) - '0' is 0
            // to 9. Example: a sum of 189 gives 189 % 11 = 2, so the last character must be 'X',
            // or 'x' through toUpperCase.
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(idCard.charAt(17)) == ID_CHECKS[sum % 11];
    }

    /**
     * JSON 对象为 0，数组为 1，其它为 -1
     */
    public static int checkJSONType(String str) {
        try {
            // nextValue parses only the first value, so text after a complete object or array is
            // not checked.
            Object json = new JSONTokener(str).nextValue();
            if (json instanceof JSONObject) return 0;
            if (json instanceof JSONArray) return 1;
        } catch (JSONException e) {
            return -1;
        }
        return -1;
    }

    /**
     * 地址开头的省、市、区县部分，如 "广东省深圳市南山区科技园" 为 "广东省深圳市南山区"；找不到为 ""
     */
    public static String addressResolution(String address) {
        if (address == null) return "";
        Matcher matcher = ADDRESS.matcher(address);
        // Every group is optional, so find always matches at the start, possibly with zero
        // characters; an address with no province, city or district suffix then gives "".
        return matcher.find() ? matcher.group() : "";
    }
}
