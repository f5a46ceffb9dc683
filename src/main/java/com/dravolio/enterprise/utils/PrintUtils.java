/*
 * Sends command bytes and GBK-encoded text through one static OutputStream that all callers share.
 * setOutputStream must run before printing; until then, or after the stream is set to null, write
 * drops every byte and logs a warning. selectCommand and printText both end in write, which
 * flushes after each call.
 */
package com.dravolio.enterprise.utils;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 蓝牙小票打印机（ESC/POS 指令），写入 MBluetoothManager 连接后设置的输出流
 */
public class PrintUtils {
    /**
     * Command sequences for selectCommand; each array is written exactly as it stands.
     */
    public static final byte[] RESET = {0x1b, 0x40};
    public static final byte[] LINE_SPACING_DEFAULT = {0x1b, 0x32};
    public static final byte[] ALIGN_LEFT = {0x1b, 0x61, 0x00};
    public static final byte[] BOLD = {0x1b, 0x45, 0x01};
    public static final byte[] BOLD_CANCEL = {0x1b, 0x45, 0x00};

    private static OutputStream outputStream;

    public static void setOutputStream(OutputStream stream) {
        outputStream = stream;
    }

    public static void selectCommand(byte[] command) {
        write(command);
    }

    /**
     * 打印机按 GBK 解码中文
     */
    public static void printText(String text) {
        if (text != null) write(text.getBytes(Charset.forName("GBK")));
    }

    private static void write(byte[] data) {
        if (outputStream == null) {
            Log.w("PrintUtils", "打印机未连接");
            return;
        }
        // An IOException is logged and swallowed, so callers get no sign that a print failed, and
        // later writes still try the same stream.
        try {
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            Log.w("PrintUtils", "打印失败：" + e.getMessage());
        }
    }
}
