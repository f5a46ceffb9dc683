/*
 * Static date helpers built on SimpleDateFormat and Calendar. Strings are parsed with
 * getDateByFormat, which returns null on empty or unparseable input. The methods built on it treat
 * that null as a fallback: they return the input unchanged, 0 or the current time. Arithmetic runs
 * through Calendar, and the result is formatted back with the same pattern, so output takes the
 * padded form of that pattern.
 */
package com.dravolio.enterprise.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：日期串默认格式 yyyy-MM-dd，时间串 yyyy-MM-dd HH:mm
 */
public class CalendarUtils {
    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so the array starts on Sunday to match Calendar,
     * where Sunday is 1.
     */
    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static SimpleDateFormat sdf(String format) {
        // A new formatter on each call, so no SimpleDateFormat instance is shared between callers;
        // the locale is fixed to China.
        return new SimpleDateFormat(StringUtils.isEmpty(format) ? DATE : format, Locale.CHINA);
    }

    /**
     * 今天，yyyy-MM-dd
     */
    public static String getDateStrByFormat() {
        return getDateStrByFormat("");
    }

    /**
     * 当前时间按 format 格式化，format 为空时用 yyyy-MM-dd；传入的是日期（如 "2024-3-01"）时补齐为 "2024-03-01"
     */
    public static String getDateStrByFormat(String format) {
        // The argument is first tried as a date: if it parses with yyyy-MM-dd, that date comes
        // back padded; otherwise it serves as the pattern for now. A pattern such as yyyy-MM-dd
        // HH:mm does not parse as a date, so getCurrentTime gets the current time here.
        Date date = getDateByFormat(format, DATE);
        return date != null ? sdf(DATE).format(date) : sdf(format).format(new Date());
    }

    /**
     * 按 format 解析再格式化，补齐位数："2024-3-5" 为 "2024-03-05"，"9:5"（HH:mm）为 "09:05"；解析不了原样返回
     */
    public static String getDateStrByFormat(String date, String format) {
        Date d = getDateByFormat(date, format);
        return d == null ? date : sdf(format).format(d);
    }

    /**
     * 解析不了时为 null
     */
    public static Date getDateByFormat(String date, String format) {
        // Empty input returns null before parsing. SimpleDateFormat is lenient by default, so
        // month 13 rolls into January of the next year, and parse reads from the start, ignoring
        // text after a match.
        if (StringUtils.isEmpty(date)) return null;
        try {
            return sdf(format).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getCurrentTime() {
        return getDateStrByFormat(DATE_TIME);
    }

    public static String getCurrentTime(String format) {
        return getDateStrByFormat(format);
    }

    public static int getCurYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 1 到 12
     */
    public static int getCurMonth() {
        // Calendar.MONTH counts from 0, so January reads 0 and the +1 gives 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static String addDay(String date, int days) {
        return add(date, DATE, Calendar.DAY_OF_MONTH, days);
    }

    public static String addMonth(String date, int months) {
        return add(date, DATE, Calendar.MONTH, months);
    }

    public static String addYear(String date, int years) {
        return add(date, DATE, Calendar.YEAR, years);
    }

    /**
     * date 为 yyyy-MM-dd HH:mm
     */
    public static String addHour(String date, int hours) {
        // Uses the date-time pattern, so a date-only string fails to parse and comes back
        // unchanged.
        return add(date, DATE_TIME, Calendar.HOUR_OF_DAY, hours);
    }

    /**
     * 解析不了原样返回。加月、加年落在不存在的日子时取当月最后一天：1 月 31 日加一月为 2 月 28（29）日
     */
    private static String add(String date, String format, int field, int amount) {
        Date d = getDateByFormat(date, format);
        if (d == null) return date;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.add(field, amount);
        return sdf(format).format(calendar.getTime());
    }

    /**
     * 比较两个 yyyy-MM-dd 日期：date1 晚为 1，早为 -1，同一天或无法解析为 0
     */
    public static int compare(String date1, String date2) {
        return compare(date1, date2, DATE);
    }

    /**
     * 同 compare，格式 yyyy-MM-dd HH:mm:ss
     */
    public static int compareByTime(String time1, String time2) {
        // The pattern includes seconds, so yyyy-MM-dd HH:mm values without seconds fail to parse
        // and compare as 0.
        return compare(time1, time2, "yyyy-MM-dd HH:mm:ss");
    }

    private static int compare(String date1, String date2, String format) {
        Date d1 = getDateByFormat(date1, format);
        Date d2 = getDateByFormat(date2, format);
        if (d1 == null || d2 == null) return 0;
        return Integer.signum(d1.compareTo(d2));
    }

    /**
     * 从 start 到 end 的天数，end 早于 start 为负；无法解析为 0
     */
    public static int getDaysBetween(String start, String end, String format) {
        Date d1 = getDateByFormat(start, format);
        Date d2 = getDateByFormat(end, format);
        if (d1 == null || d2 == null) return 0;
        // Divides by the milliseconds in a day, then rounds rather than truncating, so a span an
        // hour short or long, as across a daylight-saving change, still gives the whole day count;
        // with a time pattern, 36 hours rounds to 2.
        return (int) Math.round((d2.getTime() - d1.getTime()) / 86400000d);
    }

    /**
     * end 与 start 相差的月数（只看年月）：2024-05-20 与 2024-02-01 为 3
     */
    public static int getDifMonth(String end, String start) {
        Date d1 = getDateByFormat(start, DATE);
        Date d2 = getDateByFormat(end, DATE);
        if (d1 == null || d2 == null) return 0;
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        // Day of month is ignored: end in January and start in the previous December gives 1 * 12
        // + 0 - 11 = 1.
        return (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR)) * 12 + c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
    }

    /**
     * 服务端日期（可能带时间）只留 yyyy-MM-dd
     */
    public static String dealDateFormat(String date) {
        // Null and strings of ten characters or fewer come back as they are; longer ones keep
        // their first ten, the length of yyyy-MM-dd.
        if (date == null || date.length() <= 10) return date;
        return date.substring(0, 10);
    }

    /**
     * yyyy-MM-dd HH:mm 格式的时间串转毫秒，无法解析为 0
     */
    public static long formatDate(String date, String format) {
        Date d = getDateByFormat(date, format);
        return d == null ? 0 : d.getTime();
    }

    /**
     * yyyy-MM-dd 转毫秒，无法解析为 0
     */
    public static long getLongTime(String date) {
        return formatDate(date, DATE);
    }

    public static int getMaxDayByYM(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time's fields so only the set year, month and day remain;
        // month is taken as 1 to 12, so a leap year's February gives 29.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 月份所在季度的起止月，如 5 月为 "4-6"
     */
    public static String getQuartersTempByYearMonth(int month) {
        // Integer division finds the quarter's first month: month 12 gives 11 / 3 * 3 + 1 = 10, so
        // the result is 10-12.
        int first = (month - 1) / 3 * 3 + 1;
        return first + "-" + (first + 2);
    }

    /**
     * 如 "2024年第2季度"
     */
    public static String getQuartersByYearMonth(int year, int month) {
        return year + "年第" + ((month - 1) / 3 + 1) + "季度";
    }

    public static String getWeekOfDate(Date date) {
        if (date == null) return "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * yyyy-MM-dd 显示为 yyyy.MM.dd
     */
    public static String formatStr3(String date) {
        return date == null ? "" : date.replace("-", ".");
    }
}
