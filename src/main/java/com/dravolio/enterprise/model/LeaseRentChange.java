/*
 * Records one rent change on a lease: the billing period it starts from, the bill and rent dates,
 * the new rent, and the amount or rate of change. Gson builds it through objectFromData, and every
 * field except raiseRentId and status has a setter, so the object can be edited before use. No
 * method here computes rent from changeMoney or changeRate; they are stored side by side.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

/**
 * 租约租金调整：从第 billPeriods 期起租金调为 rent；isScale 1 按比例（changeRate）调整
 */
public class LeaseRentChange extends BaseBean {

    /**
     * raiseRentId has only a getter, so it comes from parsed data and stays 0 for an object built
     * in code.
     */
    private int raiseRentId;
    private int billPeriods;
    /**
     * Dates are kept as strings, so no parsing or ordering check between rentBeginDate and
     * rentEndDate happens here.
     */
    private String billDate;
    private String rentBeginDate;
    private String rentEndDate;
    private double rent;
    private double changeMoney;
    private double changeRate;
    private int isScale;
    private int type;    // 0 涨租，1 降租，4 签约
    private int delStatus;    // 1 可删除
    private int status;

    public static LeaseRentChange objectFromData(String str) {
        return new Gson().fromJson(str, LeaseRentChange.class);
    }

    public int getRaiseRentId() {
        return raiseRentId;
    }

    public int getBillPeriods() {
        return billPeriods;
    }

    public void setBillPeriods(int billPeriods) {
        this.billPeriods = billPeriods;
    }

    public String getBillDate() {
        return billDate;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public String getRentBeginDate() {
        return rentBeginDate;
    }

    public void setRentBeginDate(String rentBeginDate) {
        this.rentBeginDate = rentBeginDate;
    }

    public String getRentEndDate() {
        return rentEndDate;
    }

    public void setRentEndDate(String rentEndDate) {
        this.rentEndDate = rentEndDate;
    }

    public double getRent() {
        return rent;
    }

    public void setRent(double rent) {
        this.rent = rent;
    }

    public double getChangeMoney() {
        return changeMoney;
    }

    public void setChangeMoney(double changeMoney) {
        this.changeMoney = changeMoney;
    }

    public double getChangeRate() {
        return changeRate;
    }

    public void setChangeRate(double changeRate) {
        this.changeRate = changeRate;
    }

    public int getIsScale() {
        return isScale;
    }

    public void setIsScale(int isScale) {
        this.isScale = isScale;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDelStatus() {
        return delStatus;
    }

    public void setDelStatus(int delStatus) {
        this.delStatus = delStatus;
    }

    public int getStatus() {
        return status;
    }
}
