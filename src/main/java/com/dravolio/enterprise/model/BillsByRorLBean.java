/*
 * Pairs one LeaseInfo with a list of BillInfo entries, parsed together from one JSON object by
 * Gson. If the billList key is absent, the list is null, not empty.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.util.List;

public class BillsByRorLBean extends BaseBean {

    private LeaseInfo lease;
    private List<BillInfo> billList;

    public static BillsByRorLBean objectFromData(String str) {

        return new Gson().fromJson(str, BillsByRorLBean.class);
    }

    public LeaseInfo getLease() {
        return lease;
    }

    public void setLease(LeaseInfo lease) {
        this.lease = lease;
    }

    public List<BillInfo> getBillList() {
        return billList;
    }

    public void setBillList(List<BillInfo> billList) {
        this.billList = billList;
    }

}
