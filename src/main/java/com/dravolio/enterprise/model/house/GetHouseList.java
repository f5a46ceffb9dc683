/*
 * Gson wrapper whose data list holds the houses an owner can sign; getData returns it, or null
 * when the JSON lacks a data key.
 */
package com.dravolio.enterprise.model.house;

import com.dravolio.enterprise.model.HouseInfo;
import com.google.gson.Gson;

import java.util.List;

/**
 * 业主可签约的公寓列表
 */
public class GetHouseList {

    private List<HouseInfo> data;

    public static GetHouseList objectFromData(String str) {
        return new Gson().fromJson(str, GetHouseList.class);
    }

    public List<HouseInfo> getData() {
        return data;
    }
}
