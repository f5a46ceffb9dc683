/*
 * Holds a total count and a list of FinanceInfo entries, both read by objectFromData from JSON.
 * count comes from the JSON and is not derived from the list, so the two can differ.
 */
package com.dravolio.enterprise.model.finance;

import com.dravolio.enterprise.model.FinanceInfo;
import com.google.gson.Gson;

import java.util.List;

public class GetReportList {

    private int count;
    private List<FinanceInfo> list;

    public static GetReportList objectFromData(String str) {

        return new Gson().fromJson(str, GetReportList.class);
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<FinanceInfo> getList() {
        return list;
    }

    public void setList(List<FinanceInfo> list) {
        this.list = list;
    }


}
