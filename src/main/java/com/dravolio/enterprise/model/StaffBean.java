/*
 * Wraps a JSON data array that Gson parses into StaffInfo entries; a missing data key leaves the
 * list null.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * 员工列表
 */
public class StaffBean {

    private List<StaffInfo> data;

    public static StaffBean objectFromData(String str) {
        return new Gson().fromJson(str, StaffBean.class);
    }

    public List<StaffInfo> getData() {
        return data;
    }
}
