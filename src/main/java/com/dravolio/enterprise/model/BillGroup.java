/*
 * Adds a bill count and a money total to OwnerBill. When objectFromData parses with Gson, matching
 * keys also fill the inherited OwnerBill fields.
 */
package com.dravolio.enterprise.model;

import com.dravolio.enterprise.model.owner.OwnerBill;
import com.google.gson.Gson;

public class BillGroup extends OwnerBill {

    private int billCount;
    private double moneyCount;

    public static BillGroup objectFromData(String str) {

        return new Gson().fromJson(str, BillGroup.class);
    }

    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public double getMoneyCount() {
        return moneyCount;
    }

    public void setMoneyCount(double moneyCount) {
        this.moneyCount = moneyCount;
    }
}
