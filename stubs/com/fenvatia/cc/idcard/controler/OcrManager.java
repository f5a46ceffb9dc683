// Stand-in for the ID-card OCR SDK's recognition manager: runs frames through OcrEngine (whose native part recognises nothing) and tells the screen through its Handler.
package com.fenvatia.cc.idcard.controler;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;

import com.fenvatia.cc.idcard.engine.OcrEngine;
import com.fenvatia.cc.idcard.vo.IdCardInfo;

import java.util.Arrays;

public class OcrManager {

    private final Handler handler;
    private final OcrEngine engine;
    private final byte[] result = new byte[4096];

    public OcrManager(Handler handler, Context context) {
        this.handler = handler;
        engine = new OcrEngine(handler);
    }

    public void recognBC(byte[] data, int width, int height, Rect rect, int rotate) {
        report(engine.RecYuvImg(data, width, height, rect, result, rotate));
    }

    public void recognIDCard(byte[] data, int width, int height, Rect rect, int borderClose, int borderStrong) {
        report(engine.RecYuvImg(data, width, height, rect, result, borderClose, borderStrong));
    }

    /**
     * A card found sends 201 (read it with getResult); otherwise 207 with 0 resets the finder frame.
     */
    private void report(int rc) {
        if (rc > 0) {
            handler.sendEmptyMessage(201);
        } else {
            handler.obtainMessage(207, 0).sendToTarget();
        }
    }

    public IdCardInfo getResult(String imagePath, String headPath) {
        int length = engine.GetResult(result);
        return new IdCardInfo(Arrays.copyOf(result, Math.max(length, 0)));
    }

    public void closeEngine() {
        engine.closeOCR();
    }
}
