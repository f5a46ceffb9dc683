/*
 * Gson-mapped set of finance filter choices: houses, receipt paths and categories. Each list stays
 * null when its JSON key is absent.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.util.List;

public class FinanceFilterBean {

    /**
     * 房源
     */
    private List<HouseInfo> house;//房源信息


    private List<ReceiptPathInfo> receiptPath;
    private List<BillInfo> category;

    /**
     * Builds a new Gson on each call, and the lists fill only where JSON keys match the field
     * names.
     */
    public static FinanceFilterBean objectFromData(String str) {

        return new Gson().fromJson(str, FinanceFilterBean.class);
    }

    public List<HouseInfo> getHouse() {
        return house;
    }

    public void setHouse(List<HouseInfo> house) {
        this.house = house;
    }

    public List<ReceiptPathInfo> getReceiptPath() {
        return receiptPath;
    }

    public void setReceiptPath(List<ReceiptPathInfo> receiptPath) {
        this.receiptPath = receiptPath;
    }

    public List<BillInfo> getCategory() {
        return category;
    }

    public void setCategory(List<BillInfo> category) {
        this.category = category;
    }
}
