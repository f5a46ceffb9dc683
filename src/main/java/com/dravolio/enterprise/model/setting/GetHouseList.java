/*
 * Holds parsed JSON whose "data" array becomes a list of HouseInfo; objectFromData builds a fresh
 * instance with a new Gson on each call.
 */
package com.dravolio.enterprise.model.setting;

import com.dravolio.enterprise.model.HouseInfo;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class GetHouseList implements Serializable {

    private List<HouseInfo> data;

    public static GetHouseList objectFromData(String str) {
        return new Gson().fromJson(str, GetHouseList.class);
    }

    /**
     * The accessor is named for houses, but Gson reads the field, so the JSON key stays "data".
     */
    public List<HouseInfo> getHouses() {
        return data;
    }

    public void setHouses(List<HouseInfo> data) {
        this.data = data;
    }

}
