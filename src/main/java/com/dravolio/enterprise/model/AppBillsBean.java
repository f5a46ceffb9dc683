/*
 * Gson wrapper for one page of bills; list stays null when the response has no list key.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * 账单分页列表
 */
public class AppBillsBean {

    private List<BillInfo> list;

    public static AppBillsBean objectFromData(String str) {
        return new Gson().fromJson(str, AppBillsBean.class);
    }

    public List<BillInfo> getList() {
        return list;
    }
}
