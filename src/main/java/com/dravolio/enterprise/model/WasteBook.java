/*
 * One class serves three row kinds in a ledger list: monthly totals with income and expense, date
 * headers, and single entries with receipt date, place, customer and amount. Only curentMonth and
 * receiptDate have setters, so a caller can adjust those while the rest come from parsed data.
 */
package com.dravolio.enterprise.model;

/**
 * 流水：月统计（nodeId 0）、日期分组（1）或一条流水（2）
 */
public class WasteBook extends BaseBean {

    private int financialId;
    private String date;    // 月份，yyyy-MM
    /**
     * An int set separately from the date string, so this class does not keep the two in
     * agreement.
     */
    private int curentMonth;
    private double income;
    private double expense;
    private String receiptDate;
    private String subTitle;
    private String houseName;
    private String roomName;
    private String customerName;
    private double totalMoney;

    public int getFinancialId() {
        return financialId;
    }

    public String getDate() {
        return date;
    }

    public int getCurentMonth() {
        return curentMonth;
    }

    public void setCurentMonth(int curentMonth) {
        this.curentMonth = curentMonth;
    }

    public double getIncome() {
        return income;
    }

    public double getExpense() {
        return expense;
    }

    public String getReceiptDate() {
        return receiptDate;
    }

    public void setReceiptDate(String receiptDate) {
        this.receiptDate = receiptDate;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getHouseName() {
        return houseName;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public double getTotalMoney() {
        return totalMoney;
    }
}
