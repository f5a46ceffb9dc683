/*
 * Reads a JSON response whose "sendFail" array becomes a list of BillInfo; when that key is absent
 * the list stays null.
 */
package com.dravolio.enterprise.model.bill;

import com.dravolio.enterprise.model.BillInfo;
import com.google.gson.Gson;

import java.util.List;

public class SendBillOnline {
    private List<BillInfo> sendFail;

    public static SendBillOnline objectFromData(String str) {

        return new Gson().fromJson(str, SendBillOnline.class);
    }

    public List<BillInfo> getSendFail() {
        return sendFail;
    }

    public void setSendFail(List<BillInfo> sendFail) {
        this.sendFail = sendFail;
    }
}
