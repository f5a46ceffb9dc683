/*
 * Gson wrapper for one page of owner bills; objectFromData parses the reply and getBills returns
 * the list, null if the key is absent.
 */
package com.dravolio.enterprise.model.owner;

import com.google.gson.Gson;

import java.util.List;

/**
 * 业主账单分页列表
 */
public class OwnerBills {

    private List<OwnerBill> bills;

    public static OwnerBills objectFromData(String str) {
        return new Gson().fromJson(str, OwnerBills.class);
    }

    public List<OwnerBill> getBills() {
        return bills;
    }
}
