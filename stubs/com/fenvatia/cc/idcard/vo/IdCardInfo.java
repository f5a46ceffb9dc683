// Stand-in for the ID-card OCR engine's scan result: the engine's GBK result text.
package com.fenvatia.cc.idcard.vo;

import java.io.Serializable;

public class IdCardInfo implements Serializable {

    private final byte[] charInfo;

    public IdCardInfo(byte[] charInfo) {
        this.charInfo = charInfo;
    }

    public byte[] getCharInfo() {
        return charInfo;
    }
}
