// Stand-in for the ID-card OCR engine's string helper: the GBK bytes the native engine reads.
package com.fenvatia.android.other;

import java.nio.charset.Charset;

public class StringUtil {

    public static byte[] convertUnicodeToGbk(String text) {
        return text == null ? new byte[0] : text.getBytes(Charset.forName("GBK"));
    }
}
