// Stand-in for the ID-card OCR engine's picture result: a status and the card's fields (empty when nothing was recognised).
package com.fenvatia.android.vo;

public class IDCard {

    /**
     * 1 means a card was read; 3 that none was found in the picture.
     */
    public static final int STATUS_NOT_RECOGNISED = 3;

    private final int recogStatus;

    public IDCard(int recogStatus) {
        this.recogStatus = recogStatus;
    }

    public int getRecogStatus() {
        return recogStatus;
    }

    public String getName() {
        return "";
    }

    public String getSex() {
        return "";
    }

    public String getEthnicity() {
        return "";
    }

    public String getBirth() {
        return "";
    }

    public String getAddress() {
        return "";
    }

    public String getCardNo() {
        return "";
    }
}
