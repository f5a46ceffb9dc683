/*
 * Holds the settings for one automatically generated owner bill plan: the period, the rent
 * figures, the rent and deposit change amounts and the fee detail lines. Nearly all of it is plain
 * field access. The only logic is in setMaxMonth, which derives a month count from the stored
 * rentStart, and getDetails, which never returns null.
 */
package com.dravolio.enterprise.model.owner;

import com.dravolio.enterprise.model.BaseBean;
import com.dravolio.enterprise.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动生成账单
 */
public class OwnerCyclePlan extends BaseBean {

    /**
     * A plan starts with type 1 unless setType changes it.
     */
    private int type = 1;
    private int billPeriods;
    private String billDate;
    private String rentStart;
    private String rentEnd;
    private String remark;
    private int month;
    private int days;
    private double rent;
    private double baseRent;
    private double dayRent;
    private int daysOfMonth;
    private int payStatus;
    private int free;
    private List<OwnerBillFee> details;
    private int maxMonth;
    private boolean isOpenChange;
    private double depositChange;
    private double rentChange;
    private double overRent;
    private String beginDate;
    private int isApply;//是否调租租、押
    private int isScale;//是否调账分摊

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

    public String getRentStart() {
        return rentStart;
    }

    public void setRentStart(String rentStart) {
        this.rentStart = rentStart;
    }

    public String getRentEnd() {
        return rentEnd;
    }

    public void setRentEnd(String rentEnd) {
        this.rentEnd = rentEnd;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public double getRent() {
        return rent;
    }

    public void setRent(double rent) {
        this.rent = rent;
    }

    public double getBaseRent() {
        return baseRent;
    }

    public void setBaseRent(double baseRent) {
        this.baseRent = baseRent;
    }

    public int getDaysOfMonth() {
        return daysOfMonth;
    }

    public void setDaysOfMonth(int daysOfMonth) {
        this.daysOfMonth = daysOfMonth;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public double getDayRent() {
        return dayRent;
    }

    public void setDayRent(double dayRent) {
        this.dayRent = dayRent;
    }

    public int getMaxMonth() {
        return maxMonth;
    }

    /**
     * The argument is the end date to measure to and shadows the rentEnd field, which stays
     * unchanged. maxMonth is the month difference from the stored rentStart computed by
     * CalendarUtils.getDifMonth, so rentStart must be set before this is called.
     */
    public void setMaxMonth(String rentEnd) {
        this.maxMonth = CalendarUtils.getDifMonth(rentEnd, rentStart);
    }

    /**
     * The field is isOpenChange, but the accessors follow the boolean pattern
     * isOpenChange/setOpenChange.
     */
    public boolean isOpenChange() {
        return isOpenChange;
    }

    public void setOpenChange(boolean openChange) {
        isOpenChange = openChange;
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

    public double getOverRent() {
        return overRent;
    }

    public void setOverRent(double overRent) {
        this.overRent = overRent;
    }

    public String getBeginDate() {
        return beginDate;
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

    public int getIsScale() {
        return isScale;
    }

    public void setIsScale(int isScale) {
        this.isScale = isScale;
    }

    /**
     * When details is null this returns a fresh empty list that is not stored. Anything added to
     * it is lost, so new lines must go through setDetails.
     */
    public List<OwnerBillFee> getDetails() {
        return details == null ? new ArrayList<>() : details;
    }

    public void setDetails(List<OwnerBillFee> details) {
        this.details = details;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
