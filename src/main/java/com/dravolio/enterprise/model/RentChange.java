/*
 * Serializable record of one rent change entry, filled by Gson either singly through
 * objectFromData or as an item of RentChanges. Every field is stored as received. getBeginDate is
 * the one getter that transforms its value: it passes the stored date through
 * CalendarUtils.dealDateFormat on each read. The int fields type, isApply, isScale and payStatus
 * are codes kept as given, and nothing here interprets them.
 */
package com.dravolio.enterprise.model;

import com.dravolio.enterprise.utils.CalendarUtils;
import com.google.gson.Gson;

import java.io.Serializable;

public class RentChange implements Serializable {

    private double rent;
    /**
     * setBeginDate stores the string unchanged, but getBeginDate never returns it directly, so
     * code that needs the raw value must keep its own copy.
     */
    private String beginDate;
    private int billPeriods;
    private int type;
    private int isApply;
    private int isScale;
    private double rentChange;
    private double depositChange;
    private double baseRent;
    private int id;
    private int payStatus;

    /**
     * Uses a new Gson per call; malformed input makes fromJson throw JsonSyntaxException.
     */
    public static RentChange objectFromData(String str) {
        return new Gson().fromJson(str, RentChange.class);
    }

    public int getBillPeriods() {
        return billPeriods;
    }

    public void setBillPeriods(int billPeriods) {
        this.billPeriods = billPeriods;
    }

    public double getDepositChange() {
        return depositChange;
    }

    public void setDepositChange(double depositChange) {
        this.depositChange = depositChange;
    }

    public double getRentChange() {
        return rentChange;
    }

    public void setRentChange(double rentChange) {
        this.rentChange = rentChange;
    }

    public double getRent() {
        return rent;
    }

    public void setRent(double rent) {
        this.rent = rent;
    }

    /**
     * Formats again on every call instead of caching, so repeated reads pay for
     * CalendarUtils.dealDateFormat each time.
     */
    public String getBeginDate() {
        return CalendarUtils.dealDateFormat(beginDate);
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsApply() {
        return isApply;
    }

    public void setIsApply(int isApply) {
        this.isApply = isApply;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsScale() {
        return isScale;
    }

    public void setIsScale(int isScale) {
        this.isScale = isScale;
    }

    public double getBaseRent() {
        return baseRent;
    }

    public void setBaseRent(double baseRent) {
        this.baseRent = baseRent;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

}
