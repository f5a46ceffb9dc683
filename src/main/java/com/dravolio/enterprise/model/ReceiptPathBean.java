/*
 * Gson wrapper for a JSON object whose data array maps to ReceiptPathInfo items.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.util.List;

public class ReceiptPathBean {

    /**
     * Gson leaves this null when the JSON has no data member.
     */
    private List<ReceiptPathInfo> data;


    public static ReceiptPathBean objectFromData(String str) {
        return new Gson().fromJson(str, ReceiptPathBean.class);
    }

    public List<ReceiptPathInfo> getData() {
        return data;
    }

    public void setData(List<ReceiptPathInfo> data) {
        this.data = data;
    }
}
