// Stand-in for the ID-card OCR engine's picture recogniser (native code): it recognises nothing in any picture.
package com.fenvatia.android.engine;

import android.content.Context;

import com.fenvatia.android.vo.IDCard;

public class OcrEngine {

    public IDCard recognize(Context context, String imagePath, String code, String license) {
        return new IDCard(IDCard.STATUS_NOT_RECOGNISED);
    }
}
