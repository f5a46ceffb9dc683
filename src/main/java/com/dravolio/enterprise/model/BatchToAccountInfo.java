/*
 * One bill line in the result of a batch payment confirmation, with tenant and owner bills in a
 * single shape. status and errMsg tell whether this bill was credited, and the date, name and
 * category fields describe it in the result list. Extending the raw BaseBean gives each row the
 * shared checked and expand state.
 */
package com.dravolio.enterprise.model;

/**
 * 批量到账结果中的一条账单；业主账单的 ownerName、billDate、rentStart、rentEnd、billIndex 由调用方拷到租客账单的字段
 */
public class BatchToAccountInfo extends BaseBean {

    /**
     * When status is 0, errMsg holds the reason returned for that bill.
     */
    private int status;    // 0 到账失败
    private String errMsg;
    private int dataType;    // 0 租金 1 欠款 2 其他 3 押金 4 定金
    private int billIndex;    // 2 清算账单
    /**
     * billType has only a setter, so it is written by the caller and never read back in this
     * class.
     */
    private int billType;
    private int billCategory;
    private String billCategoryStr;
    private int lastBill;    // 1 最后一期
    private int wholeNextBill;    // 0 非整期
    private String houseName;
    private String roomName;
    private String customerName;
    private String ownerName;
    /**
     * rentDay, rentBeginDate and rentEndDate have setters so the caller can copy values into them.
     * rentStart, rentEnd and leaseEndDate are only read, so they come from the response.
     */
    private String rentDay;
    private String billDate;
    private String rentBeginDate;
    private String rentEndDate;
    private String rentStart;
    private String rentEnd;
    private String leaseEndDate;
    private double totalMoney;

    public int getStatus() {
        return status;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public int getDataType() {
        return dataType;
    }

    public int getBillIndex() {
        return billIndex;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public int getBillCategory() {
        return billCategory;
    }

    public String getBillCategoryStr() {
        return billCategoryStr;
    }

    public int getLastBill() {
        return lastBill;
    }

    public int getWholeNextBill() {
        return wholeNextBill;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getRentDay() {
        return rentDay;
    }

    public void setRentDay(String rentDay) {
        this.rentDay = rentDay;
    }

    public String getBillDate() {
        return billDate;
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

    public String getRentStart() {
        return rentStart;
    }

    public String getRentEnd() {
        return rentEnd;
    }

    public String getLeaseEndDate() {
        return leaseEndDate;
    }

    public double getTotalMoney() {
        return totalMoney;
    }
}
