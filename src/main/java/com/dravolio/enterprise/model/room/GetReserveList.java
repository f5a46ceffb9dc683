/*
 * Parses a JSON string with Gson into a reservation result that holds a count and a list of
 * ReserveInfo entries, both exposed through plain accessors.
 */
package com.dravolio.enterprise.model.room;

import com.dravolio.enterprise.model.ReserveInfo;
import com.google.gson.Gson;

import java.util.List;

public class GetReserveList {

    private int count;
    private List<ReserveInfo> list;

    /**
     * Gson returns null when str is null or empty and throws JsonSyntaxException on malformed
     * JSON.
     */
    public static GetReserveList objectFromData(String str) {

        return new Gson().fromJson(str, GetReserveList.class);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ReserveInfo> getList() {
        return list;
    }

    public void setList(List<ReserveInfo> list) {
        this.list = list;
    }

}
