/*
 * Holds billing calculation settings as nine int values and one remark string, populated from JSON
 * by objectFromData and read through getters and setters. Nothing here checks ranges or
 * consistency between fields, so values arrive exactly as sent. Unset keys read 0, or null for the
 * remark.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

public class CalcSet extends BaseBean {

    /**
     * defaultCycle : 2
     * roundup : 1
     * advanceDays : 5
     * fixedMonth : 1
     * fixedDay : 5
     * billBeginDay : 1
     * leaseExpireDay : 5
     * ownerExpireDay : 3
     * delayMonth : 2
     * billRemark : ww
     */


    private int defaultCycle;
    private int roundup;
    private int advanceDays;
    private int fixedMonth;
    private int fixedDay;
    private int billBeginDay;
    private int leaseExpireDay;
    private int ownerExpireDay;
    private int delayMonth;
    private String billRemark;

    /**
     * Gson binds keys to fields by exact name. A fractional number such as 2.5 sent for any int
     * field makes it throw JsonSyntaxException, while a quoted integer like "2" is accepted. A
     * null string returns null instead of a default-filled object.
     */
    public static CalcSet objectFromData(String str) {

        return new Gson().fromJson(str, CalcSet.class);
    }

    public int getDefaultCycle() {
        return defaultCycle;
    }

    public void setDefaultCycle(int defaultCycle) {
        this.defaultCycle = defaultCycle;
    }

    public int getRoundup() {
        return roundup;
    }

    public void setRoundup(int roundup) {
        this.roundup = roundup;
    }

    public int getAdvanceDays() {
        return advanceDays;
    }

    public void setAdvanceDays(int advanceDays) {
        this.advanceDays = advanceDays;
    }

    public int getFixedMonth() {
        return fixedMonth;
    }

    public void setFixedMonth(int fixedMonth) {
        this.fixedMonth = fixedMonth;
    }

    public int getFixedDay() {
        return fixedDay;
    }

    public void setFixedDay(int fixedDay) {
        this.fixedDay = fixedDay;
    }

    public int getBillBeginDay() {
        return billBeginDay;
    }

    public void setBillBeginDay(int billBeginDay) {
        this.billBeginDay = billBeginDay;
    }

    public int getLeaseExpireDay() {
        return leaseExpireDay;
    }

    public void setLeaseExpireDay(int leaseExpireDay) {
        this.leaseExpireDay = leaseExpireDay;
    }

    public int getOwnerExpireDay() {
        return ownerExpireDay;
    }

    public void setOwnerExpireDay(int ownerExpireDay) {
        this.ownerExpireDay = ownerExpireDay;
    }

    public int getDelayMonth() {
        return delayMonth;
    }

    public void setDelayMonth(int delayMonth) {
        this.delayMonth = delayMonth;
    }

    public String getBillRemark() {
        return billRemark;
    }

    public void setBillRemark(String billRemark) {
        this.billRemark = billRemark;
    }
}
