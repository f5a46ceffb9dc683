/*
 * Holds one fee line of a report. Parsing fills all fields except the fee name and the group
 * total, which have setters, and getPercent divides the fee by that total.
 */
package com.dravolio.enterprise.model;

/**
 * 报表费用项（或其明细流水）；total 为同类费用合计，用于计算占比
 */
public class FinanceInfo extends BaseBean {

    private int financialId;
    private String feeName;
    private double feeMoney;
    private double total;
    private String houseName;
    private String roomName;
    private String customerName;
    private String receiptDate;

    /**
     * 占合计的比例（0~1）；合计为 0 时为 0。
     */
    public double getPercent() {
        // The zero check avoids dividing by zero. Otherwise, for example, feeMoney 30 and total
        // 120 give 0.25, and nothing clamps the result.
        return total == 0 ? 0 : feeMoney / total;
    }

    public int getFinancialId() {
        return financialId;
    }

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public double getFeeMoney() {
        return feeMoney;
    }

    public void setTotal(double total) {
        this.total = total;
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

    public String getReceiptDate() {
        return receiptDate;
    }
}
