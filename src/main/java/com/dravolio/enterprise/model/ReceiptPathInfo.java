/*
 * Serializable record for one receipt path: a numeric id, a display name and a dataType code. Gson
 * fills it inside ReceiptPathBean, and plain getters and setters read and write it.
 */
package com.dravolio.enterprise.model;

import java.io.Serializable;

public class ReceiptPathInfo implements Serializable {

    private int receiptPathId;
    private String receiptPathName;
    /**
     * Kept as received; no code here interprets its values.
     */
    private int dataType;

    public int getReceiptPathId() {
        return receiptPathId;
    }

    public void setReceiptPathId(int receiptPathId) {
        this.receiptPathId = receiptPathId;
    }

    public String getReceiptPathName() {
        return receiptPathName;
    }

    public void setReceiptPathName(String receiptPathName) {
        this.receiptPathName = receiptPathName;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

}
