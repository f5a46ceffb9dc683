/*
 * Serializable value object for invoice details: a type code plus heading and tax number.
 * getContent joins the last two into a two-line display string, or returns an empty string when no
 * heading is set.
 */
package com.dravolio.enterprise.model;

import android.text.TextUtils;

import java.io.Serializable;

public class Invoice implements Serializable{

    private int type; //0,不需要 1，个人   2，企业
    private String heading;
    private String taxNum;

    public Invoice() {
    }

    public Invoice(int type, String heading, String taxNum) {
        this.type = type;
        this.heading = heading;
        this.taxNum = taxNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getTaxNum() {
        return taxNum;
    }

    public void setTaxNum(String taxNum) {
        this.taxNum = taxNum;
    }

    /**
     * Only the heading decides emptiness; when a heading exists, taxNum is appended after a
     * newline even if it is empty.
     */
    public String getContent() {
        if (TextUtils.isEmpty(heading)) {
            return "";
        } else {
            return heading + "\n" + taxNum;
        }
    }
}
