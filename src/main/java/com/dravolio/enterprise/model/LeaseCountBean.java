/*
 * Lease summary parsed by Gson, carrying three counts and three house lists for all, due and
 * overdue leases. The counts are stored as received and are not derived from the list sizes, so
 * the two can differ if the payload does.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.util.List;

public class LeaseCountBean {

    private int allCount;
    private int dueCount;
    private int overdueCount;
    private List<HouseInfo> all;
    private List<HouseInfo> due;
    private List<HouseInfo> overdue;

    public static LeaseCountBean objectFromData(String str) {
        return new Gson().fromJson(str, LeaseCountBean.class);
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getDueCount() {
        return dueCount;
    }

    public void setDueCount(int dueCount) {
        this.dueCount = dueCount;
    }

    public int getOverdueCount() {
        return overdueCount;
    }

    public void setOverdueCount(int overdueCount) {
        this.overdueCount = overdueCount;
    }

    public List<HouseInfo> getAll() {
        return all;
    }

    public void setAll(List<HouseInfo> all) {
        this.all = all;
    }

    public List<HouseInfo> getDue() {
        return due;
    }

    public void setDue(List<HouseInfo> due) {
        this.due = due;
    }

    public List<HouseInfo> getOverdue() {
        return overdue;
    }

    public void setOverdue(List<HouseInfo> overdue) {
        this.overdue = overdue;
    }
}
