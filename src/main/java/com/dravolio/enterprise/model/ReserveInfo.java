/*
 * Holds one room reservation as parsed by Gson and derives display values from it. Per instance,
 * it loads a color table and two string-pattern arrays from resources, and Gson's use of the
 * implicit no-arg constructor runs these loads for parsed objects too. getDiffDay measures the
 * days between checkInDate and the current date. getDiffDayValue and getStatusValue use a computed
 * index to pick a color and a text pattern, then format the pattern with that day count.
 * getVoucherPics, getCheckInTop and getCancelTop build fresh lists on each call for the detail
 * views, skipping empty fields.
 */
package com.dravolio.enterprise.model;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ReserveInfo extends BaseBean {

    /**
     * Status codes that line up with reserveStatus; of the three, only Cancel is read in this
     * class, by getStatusValue.
     */
    public static int CheckIn = 1, Cancel = 2, Already = 0;

    private int reserveId;
    private String houseName;
    private String roomName;
    private int roomId;
    private String customerName;
    private String phone;
    private String checkInDate;
    private double deposit;
    private String receiptDate;
    private String receiptPathName;
    private String remark;      //备注
    private String payRemark;   //备注
    private int reserveStatus;  //预定状态（0-已预定，1-已退预定，2-已取消）
    private int expired;
    private String leaseBillNo;
    private int houseId;        //公寓id
    private int receiptPathId;  //收款路径id
    private String cancelDate;  //取消日期
    private String cancelBillNo;//取消流水号
    private int returnDeposit;  //退预定金
    private double returnMoney; //退预定金金额
    private int returnReceiptPathId;//退预定金路径id
    private String returnReceiptPathName;
    private int noCheckinStatus; //未能入住状态
    private int rentalStatus; //出租状态
    private String postUserName; //经办人姓名
    private String createTime;  //创建时间
    private double rent; //租金
    private int settlementCycle; //付款周期
    private int settlementUnit;//结算周期
    private int depositNum; //押金份数
    private int rentNum; //租金份数
    private String leaseBeginDate;//入住日期
    private double hedgingMoney;    //对冲金额
    private String toAccountUserName;   //入账人姓名
    private String billAccountOpTime;   //入账时间

    /**
     * Indexed 0 to 2 by getDiffDayValue and 0 to 1 by getStatusValue, so it must keep at least
     * three entries in this order.
     */
    private int[] colorArr = {R.color.text_color2, R.color.state_color2, R.color.text_color17};
    /**
     * Patterns indexed 0 for a cancelled reservation and 1 otherwise; each is passed to
     * String.format with the absolute day count.
     */
    private String[] status = CommonUtils.getStringArray(R.array.reserveStatus);

    private int receiptType; //收款类型
    private List<String> payVoucher;//支付凭证

    private String billNo; //收款流水号

    /**
     * Must hold three patterns, for a negative, zero and positive day difference in that order,
     * each formatted with the absolute number of days.
     */
    private String[] diffDayArr = CommonUtils.getStringArray(R.array.reserveDiffDay);

    public static ReserveInfo objectFromData(String str) {
        return new Gson().fromJson(str, ReserveInfo.class);
    }

    public int getReserveId() {
        return reserveId;
    }

    public void setReserveId(int reserveId) {
        this.reserveId = reserveId;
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

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCheckInDate() {
        return checkInDate;
    }

    public void setCheckInDate(String checkInDate) {
        this.checkInDate = checkInDate;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public String getReceiptDate() {
        return receiptDate;
    }

    public void setReceiptDate(String receiptDate) {
        this.receiptDate = receiptDate;
    }

    public String getReceiptPathName() {
        return receiptPathName;
    }

    public void setReceiptPathName(String receiptPathName) {
        this.receiptPathName = receiptPathName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getReserveStatus() {
        return reserveStatus;
    }

    public void setReserveStatus(int reserveStatus) {
        this.reserveStatus = reserveStatus;
    }

    public int getExpired() {
        return expired;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }

    public int getRentalStatus() {
        return rentalStatus;
    }

    public void setRentalStatus(int rentalStatus) {
        this.rentalStatus = rentalStatus;
    }

    /**
     * Computed on each call from checkInDate and a date string for now from CalendarUtils, so the
     * result changes with the current date. getDiffDayValue calls it up to three times per call.
     */
    public int getDiffDay() {
        return CalendarUtils.getDaysBetween(checkInDate, CalendarUtils.getDateStrByFormat(""), "");
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getReceiptType() {
        return receiptType;
    }

    public void setReceiptType(int receiptType) {
        this.receiptType = receiptType;
    }

    public String getPayRemark() {
        return payRemark;
    }

    public void setPayRemark(String payRemark) {
        this.payRemark = payRemark;
    }

    public List<String> getPayVoucher() {
        return payVoucher;
    }

    public void setPayVoucher(List<String> payVoucher) {
        this.payVoucher = payVoucher;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getLeaseBillNo() {
        return leaseBillNo;
    }

    public void setLeaseBillNo(String leaseBillNo) {
        this.leaseBillNo = leaseBillNo;
    }

    public int getHouseId() {
        return houseId;
    }

    public void setHouseId(int houseId) {
        this.houseId = houseId;
    }

    public int getReceiptPathId() {
        return receiptPathId;
    }

    public void setReceiptPathId(int receiptPathId) {
        this.receiptPathId = receiptPathId;
    }

    public String getCancelDate() {
        return cancelDate;
    }

    public void setCancelDate(String cancelDate) {
        this.cancelDate = cancelDate;
    }

    public String getCancelBillNo() {
        return cancelBillNo;
    }

    public void setCancelBillNo(String cancelBillNo) {
        this.cancelBillNo = cancelBillNo;
    }

    public int getReturnDeposit() {
        return returnDeposit;
    }

    public void setReturnDeposit(int returnDeposit) {
        this.returnDeposit = returnDeposit;
    }

    public double getReturnMoney() {
        return returnMoney;
    }

    public void setReturnMoney(double returnMoney) {
        this.returnMoney = returnMoney;
    }

    public int getReturnReceiptPathId() {
        return returnReceiptPathId;
    }

    public void setReturnReceiptPathId(int returnReceiptPathId) {
        this.returnReceiptPathId = returnReceiptPathId;
    }

    public String getReturnReceiptPathName() {
        return returnReceiptPathName;
    }

    public void setReturnReceiptPathName(String returnReceiptPathName) {
        this.returnReceiptPathName = returnReceiptPathName;
    }

    public String getPostUserName() {
        return postUserName;
    }

    public void setPostUserName(String postUserName) {
        this.postUserName = postUserName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public double getRent() {
        return rent;
    }

    public void setRent(double rent) {
        this.rent = rent;
    }

    public int getSettlementCycle() {
        return settlementCycle;
    }

    public void setSettlementCycle(int settlementCycle) {
        this.settlementCycle = settlementCycle;
    }

    public int getSettlementUnit() {
        return settlementUnit;
    }

    public void setSettlementUnit(int settlementUnit) {
        this.settlementUnit = settlementUnit;
    }

    public int getDepositNum() {
        return depositNum;
    }

    public void setDepositNum(int depositNum) {
        this.depositNum = depositNum;
    }

    public int getRentNum() {
        return rentNum;
    }

    public void setRentNum(int rentNum) {
        this.rentNum = rentNum;
    }

    public String getLeaseBeginDate() {
        return leaseBeginDate;
    }

    public void setLeaseBeginDate(String leaseBeginDate) {
        this.leaseBeginDate = leaseBeginDate;
    }

    public double getHedgingMoney() {
        return hedgingMoney;
    }

    public void setHedgingMoney(double hedgingMoney) {
        this.hedgingMoney = hedgingMoney;
    }

    public String getToAccountUserName() {
        return toAccountUserName;
    }

    public void setToAccountUserName(String toAccountUserName) {
        this.toAccountUserName = toAccountUserName;
    }

    public String getBillAccountOpTime() {
        return billAccountOpTime;
    }

    public void setBillAccountOpTime(String billAccountOpTime) {
        this.billAccountOpTime = billAccountOpTime;
    }

    /**
     * Never returns null: a null payVoucher gives an empty list, and otherwise each URL string
     * becomes one ImageInfo in the same order.
     */
    public List<ImageInfo> getVoucherPics() {
        List<ImageInfo> items = new ArrayList<>();
        if (payVoucher != null)
            for (String s : payVoucher) {
                ImageInfo image = new ImageInfo();
                image.setUrl(s);
                items.add(image);
            }
        return items;
    }

    public KeyValueInfo getDiffDayValue() {
        // A negative difference gives index 0, zero gives 1 and a positive difference gives 2. For
        // example, -3 days selects colorArr[0] and diffDayArr[0], formatted with 3.
        int i = getDiffDay() < 0 ? 0 : (getDiffDay() == 0 ? 1 : 2);
        return new KeyValueInfo<>(colorArr[i], String.format(diffDayArr[i], Math.abs(getDiffDay())));
    }

    public KeyValueInfo getStatusValue() {
        // Only status 2 (Cancel) maps to index 0; 0, 1 and any other value map to 1. The day count
        // is passed even when the pattern has no format specifier, in which case String.format
        // ignores the extra argument.
        int i = reserveStatus == Cancel ? 0 : 1;
        return new KeyValueInfo<>(colorArr[i], String.format(status[i], Math.abs(getDiffDay())));
    }

    /**
     * Adds one line per non-empty field in a fixed order: lease start date, check-in operator,
     * operation time, then check-in bill number. If all four are empty, the list is empty. Two
     * labels are built from resource strings through the text_colon pattern, and the other two are
     * concatenated with " : ".
     */
    public List<String> getCheckInTop() {
        List<String> list = new ArrayList<>();
        if (!StringUtils.isEmpty(leaseBeginDate))
            list.add(StringUtils.formatStr(R.string.text_colon, CommonUtils.getString(R.string.text_rent_start_date), leaseBeginDate));
        if (!StringUtils.isEmpty(toAccountUserName))
            list.add("入住操作人 : " + toAccountUserName);
        if (!StringUtils.isEmpty(billAccountOpTime))
            list.add(StringUtils.formatStr(R.string.text_colon, CommonUtils.getString(R.string.text_operation), billAccountOpTime));
        if (!StringUtils.isEmpty(leaseBillNo))
            list.add("入住流水号 : " + leaseBillNo);
        return list;
    }

    /**
     * Same pattern as getCheckInTop, for the cancellation: operator, cancel date, then cancel bill
     * number, each only when non-empty.
     */
    public List<String> getCancelTop() {
        List<String> list = new ArrayList<>();
        if (!StringUtils.isEmpty(postUserName))
            list.add(StringUtils.formatStr(R.string.text_colon, "取消经办人", postUserName));
        if (!StringUtils.isEmpty(cancelDate))
            list.add(StringUtils.formatStr(R.string.text_colon, CommonUtils.getString(R.string.text_cancel_date), cancelDate));
        if (!StringUtils.isEmpty(cancelBillNo))
            list.add("取消流水号 : " + cancelBillNo);
        return list;
    }

    public int getNoCheckinStatus() {
        return noCheckinStatus;
    }

    public void setNoCheckinStatus(int noCheckinStatus) {
        this.noCheckinStatus = noCheckinStatus;
    }
}
