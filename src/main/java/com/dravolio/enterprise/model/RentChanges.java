/*
 * Serializable Gson wrapper whose data member holds a list of RentChange entries; data stays null
 * if the JSON lacks that key.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class RentChanges implements Serializable {

    private List<RentChange> data;

    public static RentChanges objectFromData(String str) {
        return new Gson().fromJson(str, RentChanges.class);
    }


    public List<RentChange> getData() {
        return data;
    }

    public void setData(List<RentChange> data) {
        this.data = data;
    }
}
