// Stand-in for the ID-card OCR engine's native library: plain Java that recognises nothing (no handles, no card, nothing written to the buffers).
package com.ym.idcard.reg;

import android.content.Context;
import android.os.Handler;

public class NativeOcr {

    public NativeOcr(Handler handler) {
    }

    public void closeOCR(long[] ppEngine) {
    }

    public void freeImage(long pEngine, long[] ppImage) {
    }

    public void SaveImage(long pImage, byte[] filename) {
    }

    public int GetCutAndHeadimg(byte[] filename, byte[] path) {
        return 0;
    }

    /**
     * Every RecYuvImg form answers 0: no card found in the frame.
     */
    public int RecYuvImg(byte[] data, int width, int height, int[] rect, byte[] out, byte[] code, byte[] license) {
        return 0;
    }

    public int RecYuvImg(byte[] data, int width, int height, int[] rect, byte[] out) {
        return 0;
    }

    public int RecYuvImg(byte[] data, int width, int height, int[] rect, byte[] out, int rotate) {
        return 0;
    }

    public int RecYuvImg(byte[] data, int width, int height, int[] rect, byte[] out, int borderClose, int borderStrong) {
        return 0;
    }

    public int RecYuvImg(byte[] data, int width, int height, int[] rect, byte[] out, int rotate, Context context) {
        return 0;
    }

    public int RecYuvImgNew(byte[] data, int width, int height, int[] rect, byte[] out, int rotate, int borderCloseness, int borderBright) {
        return 0;
    }

    public void GetCardNum(byte[] code, int length) {
    }

    public long GetTrnImageThread() {
        return 0;
    }

    public int GetCardNumRectThread(int[] rect) {
        return 0;
    }

    public int GetCharInfoThread(int[] chars, int length) {
        return 0;
    }

    /**
     * Answers how many result bytes were written: none.
     */
    public int GetResult(byte[] card, int length) {
        return 0;
    }

    public int GetResultNew(byte[] card, int length) {
        return 0;
    }

    public int Interupt(int interrupt) {
        return 0;
    }

    public int GetCardBinInfo(long pEngine, byte[] content, int length) {
        return 0;
    }

    public long GetHeadInfo(int[] head) {
        return 0;
    }

    public long DupImage(long src, int[] rect) {
        return 0;
    }

    public void LicenseStr(byte[] license) {
    }

    public void ClearAll(int clearAll) {
    }
}
