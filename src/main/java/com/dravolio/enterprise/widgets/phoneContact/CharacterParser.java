package com.dravolio.enterprise.widgets.phoneContact;

import java.nio.charset.Charset;

/**
 * Turns Chinese text into the initials of its pinyin ("张三" gives "zs"), from the GB2312 table
 * whose level-1 characters are ordered by pinyin. ASCII letters are lower-cased, other characters
 * are kept; empty text gives "#".
 */
public class CharacterParser {

    /**
     * GB2312 code where each initial's characters begin, the last entry ending the table.
     */
    private static final int[] BOUNDS = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614,
            48119, 49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698,
            52980, 53689, 54481, 55290};
    private static final String INITIALS = "abcdefghjklmnopqrstwxyz";
    private static final Charset GBK = Charset.forName("GBK");

    private static CharacterParser instance;

    /**
     * Returns one shared instance, created on the first call. The parser keeps no state between
     * calls.
     */
    public static CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    public String getSelling(String text) {
        if (text == null || text.isEmpty()) return "#";
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(initialOf(c));
        }
        return sb.toString();
    }

    private char initialOf(char c) {
        // ASCII is lower-cased, so digits and punctuation pass through unchanged.
        if (c < 128) return Character.toLowerCase(c);
        byte[] bytes = String.valueOf(c).getBytes(GBK);
        // A character GBK cannot map comes out as a one-byte replacement, so it is kept as it is.
        if (bytes.length != 2) return c;
        // The two unsigned bytes are read big-endian, giving a code that compares directly with
        // BOUNDS.
        int code = (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff);
        // INITIALS is one entry shorter than BOUNDS, so BOUNDS[i + 1] stays in range. A code
        // outside every range is kept unchanged.
        for (int i = 0; i < INITIALS.length(); i++) {
            if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) return INITIALS.charAt(i);
        }
        return c;
    }
}
