/*
 * Holds one bill record parsed from JSON with Gson and turns its fields into display data: ordered
 * label-to-value maps for the bill header, ordered fee lists, a countdown text paired with a color
 * resource, and an invoice text block. Most derived methods branch on a bill-type code (0 lease, 1
 * arrears, 2 other, 3 charge, 4 reserve). Some take that code as a parameter and others read the
 * dataType field. They also branch on billIndex and billCategory. The fee-list methods split
 * leaseBillDetail by fee type through BillUtils.getFeeByType and keep the pieces in the list
 * fields near the end of the field block, so each call overwrites what the previous call left
 * there. The countdown methods recompute the day difference from the current date on every call.
 */
package com.dravolio.enterprise.model;

import android.text.TextUtils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.BillUtils;
import com.dravolio.enterprise.model.setting.AttachBillInfo;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Gson maps each non-static field by its exact name, so renaming a field changes which JSON key
 * fills it. That includes the label and color arrays below.
 */
public class BillInfo extends BaseBean {

    /**
     * Labels for billCategory when the dataType field is 0, read by getBillCategoryStr.
     * billCategory is the index, so only 0, 1 and 2 are valid there, and 2 yields an empty label.
     */
    private String[] billCategoryArr = new String[]{"租金", "水电", ""};
    /**
     * Labels for other bills (dataType 2), indexed by billCategory in getBillCategoryStr. There
     * are four entries, so billCategory must lie in 0..3 unless it is -1, which is skipped.
     */
    private String[] billOtherArr = new String[]{"收入", "支出", "应收", "应付"};
    /**
     * Countdown prefixes indexed by the key from getKey (0 to 3). Entries 2 and 3 share their text
     * and differ only in the color at the same index of colorArr. getBillKv appends the day count
     * and day unit to every entry except index 1.
     */
    private String[] errArr = new String[]{"逾期:", "今日收租", "距收租日:", "距收租日:"};
    /**
     * Color resource ids paired by index with errArr, so both arrays must keep the same length and
     * order.
     */
    private int[] colorArr = new int[]{R.color.text_color17, R.color.state_color3, R.color.state_color2, R.color.text_color3};
    /**
     * When toAccountStatus equals this, getBillTop and getBillImageTop add the bill number row.
     * Lease bills at billIndex 2 also show advanceDay.
     */
    public static final int AccountStatus_Toaccount = 1;
    /**
     * When arrearStatus equals this, getBillTop shows arrearPayDate instead of rentDay as the rent
     * date.
     */
    public static final int arrearStatus_yes = 1;
    /**
     * Bill-type codes 0 to 4 are switch labels in getBillId and getBillTop. getDiffDay,
     * getArrearsDetail, getOtherDetail, getReserveDetail and getRents test the same numbers as
     * literals, so changing a value here leaves those methods unchanged.
     */
    public static final int billLeaseType = 0;
    public static final int billArrearType = 1;
    public static final int billOtherType = 2;
    public static final int billChargeType = 3;
    public static final int billReserveType = 4;
    /**
     * Values of billCategory. getBillTop and getBillImageTop add date rows only when billCategory
     * is above billCategory_hydropower, and billCategory_blend selects the receivable-date label
     * over the payable one.
     */
    public static final int billCategory_rent = 0;
    public static final int billCategory_hydropower = 1;
    public static final int billCategory_blend = 2;
    public static final int firstBill_type = 0;
    public static final int commomBill_type = 1;
    public static final int cleanBill_type = 2;

    private int category;
    private int categoryId;
    private int leaseId;
    private int leaseBillId;
    private String houseName;
    private String roomName;
    private String customerName;
    private String rentDay;//当前账单的应收日期
    private String advanceDay;
    private String rentBeginDate;

    private int roomId;
    private int houseId;
    private String out_trade_no;
    private int raisePath;
    private double raiseRent;
    private int now;
    private int readStatus;
    private int onlinePayStatus;
    private int wxBind;
    private double rent;


    /**
     * End of the billing range shown after beginDate for repeating other bills in getBillTop and
     * getBillImageTop.
     */
    private String billEndDate;
    private String rentEndDate;
    /**
     * A non-zero deposit adds a deposit row at the head of getBillDetails and into getRents.
     */
    private double deposit;//账单押金
    private double totalMoney;//实收金额
    /**
     * Stored as received; getPrice returns its absolute value.
     */
    private double price;//账单金额
    /**
     * Used unchecked as an array index in getBillCategoryStr. It is also compared with the
     * billCategory_ constants in the header methods and with 1 in getRents.
     */
    private int billCategory;//账单类型
    /**
     * The value 2 has several effects. getBillTop switches to lease-end rows, getRents may drop a
     * zero rent row, and getLeaseFees moves reduction fees to the front.
     */
    private int billIndex;
    private int toAccountStatus;//到账状态
    private int arrearStatus;//是否欠费
    private String arrearPayDate;//欠费缴费日期
    private int readingsStatus;//是否抄表
    private int overdue;//逾期时间
    private String toAccountDate;//到账日期
    private int receiptPathId;//收款方式id
    private String receiptPathName;//收款方式name
    private String receiptDate;//客户缴费日期
    private String remark;//备注
    private String leaseEndDate;//租约结束时间
    private String leaseBeginDate;//租约开始时间
    /**
     * Cycle length shown by getBillTop together with settlementUnit. A unit of 2 gives the month
     * unit and any other value the year unit.
     */
    private int settlementCycle;
    private int settlementUnit;
    /**
     * Source list that getRents and getLeaseFees split by fee type through BillUtils.getFeeByType.
     */
    private List<FeeInfo> leaseBillDetail;
    /**
     * Only the value 1 adds the period, cycle and end-of-repeat rows in getBillTop, and the period
     * row in getBillImageTop.
     */
    private int isRepeat;//是否重复周期
    private String categoryName;//其它账单的类型
    private String beginDate;//其它账单的计费日期
    /**
     * When empty, getBillTop shows the never-ending text in the end-of-repeat row.
     */
    private String endDate;//重复周期的结束时间
    /**
     * Only the value 1 adds the reminder row in getBillTop, built from remindDays, remindHour and
     * remindMinute.
     */
    private int remindStatus;//是否开启定时通知
    private int remindDays;//提前天数
    private int remindHour;//提醒时
    private int remindMinute;//提醒分
    private int lastBill;//是否有上期账单
    private int wholeNextBill;//是否整月下期账单
    /**
     * 0 makes getInvoiceStr return an empty string; any other value builds the invoice text.
     */
    private int invoice;//是否能开发票
    private int invoiceType;//开发票类型
    private String letterhead;//抬头
    private String taxCode;//税号
    private String invoiceRemark;//发票备注
    private ErrorInfo error;//异常信息
    private String checkInDate;//预留入住时间
    private int status;


    public int getNow() {
        return now;
    }

    public void setNow(int now) {
        this.now = now;
    }

    private String billNo;//账单编号
    private String toAccountUserName;//账单到账人
    private String toAccountOpTime;//到账操作时间
    private int billPeriods;//记账周期
    private String payDate;//缴费日期
    private double arrearMoney;//欠款账单金额

    private int billId; //账单id

    private int customerId; //客户id
    private int leaseBillArrearId; //欠费账单id

    private String chargeDay;//充值日期

    /**
     * Read only through getBillDetails, which copies it into a new list behind an optional deposit
     * row.
     */
    private List<FeeInfo> billDetails;//租金账单结构

    private String customerPhone;//客户电话

    private List<LeaseEquipment> leaseEquipment;//携带的设备

    /**
     * Bill-type code read by getDiffDay and getBillCategoryStr. getBillTop and getRents take their
     * own parameter of the same name and ignore this field.
     */
    private int dataType;

    /**
     * Its sign decides the carried-over row in getRents. A positive value becomes a surplus row
     * with a negative amount, a negative value an arrears row with a positive amount, and zero
     * adds no row.
     */
    private double surplus;
    private double receiveAmount;

    private List<FeeInfo> detail;
    private List<FeeInfo> details;

    /**
     * getBillId(type) returns one of these, or leaseBillId or leaseBillArrearId, according to the
     * bill-type code.
     */
    private int otherBillId;
    private int chargeBillId;
    private int reserveId;

    private int sendStatus;//短信发送状态
    private double onlinePayFee;//在线支付费
    private int leaseStatus;
    private ApplyInfo throwaLease;//退租申请

    private int notToAccountBill;// 判断是否能变更
    private int newFee;//有没有新费用

    private int mergeBill;//合并账单

    private AttachBillInfo attachBill;//转账单

    private String payRemark;
    /**
     * Raw voucher URLs. getPayVoucherImages wraps them in ImageInfo objects once and caches the
     * result in payVoucherImages.
     */
    private List<String> payVoucher;
    private List<ImageInfo> payVoucherImages;

    /**
     * Working lists filled by getRents and getLeaseFees, so a list returned earlier may later
     * change or go stale. depositFees is cleared and refilled in place, while the others are
     * reassigned to new lists on each getLeaseFees call.
     */
    List<FeeInfo> depositFees = new ArrayList<>();
    List<FeeInfo> meterFees = new ArrayList<>();
    List<FeeInfo> fixedFees = new ArrayList<>();
    List<FeeInfo> handFees = new ArrayList<>();
    List<FeeInfo> deratenFees = new ArrayList<>();
    List<FeeInfo> receivableFees = new ArrayList<>();
    List<FeeInfo> depositHedgeFees = new ArrayList<>();
    List<FeeInfo> meterChangeFees = new ArrayList<>();

    private String errMsg;//返回错误信息

    /**
     * Creates a new Gson per call and fills a BillInfo from JSON by field name. Malformed JSON
     * makes Gson throw JsonSyntaxException.
     */
    public static BillInfo objectFromData(String str) {

        return new Gson().fromJson(str, BillInfo.class);
    }


    /**
     * Gson fills these from the elements of the leaseEquipment array by field name. price is
     * itself a list of Price entries.
     */
    public static class LeaseEquipment implements Serializable {

        private int leaseEquipmentId;
        private String equipmentName;
        private int count;
        private List<Price> price;

        public int getLeaseEquipmentId() {
            return leaseEquipmentId;
        }

        public void setLeaseEquipmentId(int leaseEquipmentId) {
            this.leaseEquipmentId = leaseEquipmentId;
        }

        public String getEquipmentName() {
            return equipmentName;
        }

        public void setEquipmentName(String equipmentName) {
            this.equipmentName = equipmentName;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<Price> getPrice() {
            return price;
        }

        public void setPrice(List<Price> price) {
            this.price = price;
        }
    }

    /**
     * The fields SortNo and Price start with capitals, so Gson reads them from JSON keys spelled
     * exactly that way. Renaming them changes the keys they are read from.
     */
    public static class Price implements Serializable {

        private int SortNo;
        private double Price;
        private int broken;
        private double compensationPrice;

        public double getPrice() {
            return Price;
        }

        public void setPrice(double price) {
            Price = price;
        }

        public int getBroken() {
            return broken;
        }

        public void setBroken(int broken) {
            this.broken = broken;
        }

        public double getCompensationPrice() {
            return compensationPrice;
        }

        public void setCompensationPrice(double compensationPrice) {
            this.compensationPrice = compensationPrice;
        }

        public int getSortNo() {
            return SortNo;
        }

        public void setSortNo(int sortNo) {
            SortNo = sortNo;
        }
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getLeaseId() {
        return leaseId;
    }

    public void setLeaseId(int leaseId) {
        this.leaseId = leaseId;
    }

    public int getLeaseBillId() {
        return leaseBillId;
    }

    public void setLeaseBillId(int leaseBillId) {
        this.leaseBillId = leaseBillId;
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

    public String getRentDay() {
        return rentDay;
    }

    public void setRentDay(String rentDay) {
        this.rentDay = rentDay;
    }

    public String getAdvanceDay() {
        return advanceDay;
    }

    public void setAdvanceDay(String advanceDay) {
        this.advanceDay = advanceDay;
    }

    public String getRentBeginDate() {
        return rentBeginDate;
    }

    public void setRentBeginDate(String rentBeginDate) {
        this.rentBeginDate = rentBeginDate;
    }

    public String getBillEndDate() {
        return billEndDate;
    }

    public void setBillEndDate(String billEndDate) {
        this.billEndDate = billEndDate;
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

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    /**
     * Strips the sign: a stored -80 returns 80.
     */
    public double getPrice() {
        return Math.abs(price);
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getReceiveAmount() {
        return receiveAmount;
    }

    public void setReceiveAmount(double receiveAmount) {
        this.receiveAmount = receiveAmount;
    }

    public double getSurplus() {
        return surplus;
    }

    public void setSurplus(double surplus) {
        this.surplus = surplus;
    }

    public int getReceiptPathId() {
        return receiptPathId;
    }

    public void setReceiptPathId(int receiptPathId) {
        this.receiptPathId = receiptPathId;
    }

    public String getReceiptPathName() {

        return receiptPathName;
    }

    public void setReceiptPathName(String receiptPathName) {
        this.receiptPathName = receiptPathName;
    }


    public int getBillCategory() {
        return billCategory;
    }

    public void setBillCategory(int billCategory) {
        this.billCategory = billCategory;
    }

    public int getBillIndex() {
        return billIndex;
    }

    public void setBillIndex(int billIndex) {
        this.billIndex = billIndex;
    }


    public int getToAccountStatus() {
        return toAccountStatus;
    }

    public void setToAccountStatus(int toAccountStatus) {
        this.toAccountStatus = toAccountStatus;
    }


    public String getToAccountDate() {
        return toAccountDate;
    }

    public void setToAccountDate(String toAccountDate) {
        this.toAccountDate = toAccountDate;
    }

    public int getArrearStatus() {
        return arrearStatus;
    }

    public void setArrearStatus(int arrearStatus) {
        this.arrearStatus = arrearStatus;
    }

    public String getArrearPayDate() {
        return arrearPayDate;
    }

    public void setArrearPayDate(String arrearPayDate) {
        this.arrearPayDate = arrearPayDate;
    }

    public int getReadingsStatus() {
        return readingsStatus;
    }

    public void setReadingsStatus(int readingsStatus) {
        this.readingsStatus = readingsStatus;
    }

    public int getOverdue() {
        return overdue;
    }

    public void setOverdue(int overdue) {
        this.overdue = overdue;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLeaseEndDate() {
        return leaseEndDate;
    }

    public void setLeaseEndDate(String leaseEndDate) {
        this.leaseEndDate = leaseEndDate;
    }

    public String getLeaseBeginDate() {
        return leaseBeginDate;
    }

    public void setLeaseBeginDate(String leaseBeginDate) {
        this.leaseBeginDate = leaseBeginDate;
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

    public List<FeeInfo> getLeaseBillDetail() {
        return leaseBillDetail;
    }

    public void setLeaseBillDetail(List<FeeInfo> leaseBillDetail) {
        this.leaseBillDetail = leaseBillDetail;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }


    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getIsRepeat() {
        return isRepeat;
    }

    public void setIsRepeat(int isRepeat) {
        this.isRepeat = isRepeat;
    }

    public int getRemindStatus() {
        return remindStatus;
    }

    public void setRemindStatus(int remindStatus) {
        this.remindStatus = remindStatus;
    }

    public int getRemindDays() {
        return remindDays;
    }

    public void setRemindDays(int remindDays) {
        this.remindDays = remindDays;
    }

    public int getRemindHour() {
        return remindHour;
    }

    public void setRemindHour(int remindHour) {
        this.remindHour = remindHour;
    }

    public int getRemindMinute() {
        return remindMinute;
    }

    public void setRemindMinute(int remindMinute) {
        this.remindMinute = remindMinute;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getToAccountUserName() {
        return toAccountUserName;
    }

    public void setToAccountUserName(String toAccountUserName) {
        this.toAccountUserName = toAccountUserName;
    }

    public String getToAccountOpTime() {
        return toAccountOpTime;
    }

    public void setToAccountOpTime(String toAccountOpTime) {
        this.toAccountOpTime = toAccountOpTime;
    }

    public int getBillPeriods() {
        return billPeriods;
    }

    public void setBillPeriods(int billPeriods) {
        this.billPeriods = billPeriods;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public double getArrearMoney() {
        return arrearMoney;
    }

    public void setArrearMoney(double arrearMoney) {
        this.arrearMoney = arrearMoney;
    }


    public void setBillId(int billId) {
        this.billId = billId;
    }

    /**
     * Maps a bill-type code to the id field for that kind of bill: 0 leaseBillId, 1
     * leaseBillArrearId, 2 otherBillId, 3 chargeBillId, 4 reserveId. Any other code matches no
     * case and returns 0.
     */
    public int getBillId(int type) {
        int billId = 0;
        switch (type) {
            case billLeaseType:
                billId = leaseBillId;
                break;
            case billArrearType:
                billId = leaseBillArrearId;
                break;
            case billOtherType:
                billId = otherBillId;
                break;
            case billReserveType:
                billId = reserveId;
                break;
            case billChargeType:
                billId = chargeBillId;
                break;
        }
        return billId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getHouseId() {
        return houseId;
    }

    public void setHouseId(int houseId) {
        this.houseId = houseId;
    }

    public int getLeaseBillArrearId() {
        return leaseBillArrearId;
    }

    public void setLeaseBillArrearId(int leaseBillArrearId) {
        this.leaseBillArrearId = leaseBillArrearId;
    }

    public String getChargeDay() {
        return chargeDay;
    }

    public void setChargeDay(String chargeDay) {
        this.chargeDay = chargeDay;
    }

    /**
     * Builds a new list on every call, so callers can change it without touching billDetails,
     * though the FeeInfo elements are shared. When billDetails is null the result is empty even if
     * deposit is non-zero.
     */
    public List<FeeInfo> getBillDetails() {
        List<FeeInfo> feeInfos = new ArrayList<>();
        if (billDetails != null) {
            // With deposit 500 and two detail rows, the result has three rows: the deposit row
            // first, with price and total both 500, then the two rows.
            if (deposit != 0) {
                FeeInfo depositInfo = new FeeInfo();
                depositInfo.setFeeName(CommonUtils.getString(R.string.text_pledge_house));
                depositInfo.setTotalMoney(deposit);
                depositInfo.setPrice(deposit);
                depositInfo.setEnable(true);
                feeInfos.add(depositInfo);
            }
            feeInfos.addAll(billDetails);
        }

        return feeInfos;
    }

    public void setBillDetails(List<FeeInfo> billDetails) {
        this.billDetails = billDetails;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public List<LeaseEquipment> getLeaseEquipment() {
        return leaseEquipment;
    }

    public void setLeaseEquipment(List<LeaseEquipment> leaseEquipment) {
        this.leaseEquipment = leaseEquipment;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public List<FeeInfo> getDetail() {
        return detail;
    }

    public void setDetail(List<FeeInfo> detail) {
        this.detail = detail;
    }

    public List<FeeInfo> getDetails() {
        return details;
    }

    public void setDetails(List<FeeInfo> details) {
        this.details = details;
    }

    public int getOtherBillId() {
        return otherBillId;
    }

    public void setOtherBillId(int otherBillId) {
        this.otherBillId = otherBillId;
    }

    public int getChargeBillId() {
        return chargeBillId;
    }

    public void setChargeBillId(int chargeBillId) {
        this.chargeBillId = chargeBillId;
    }

    public int getReserveId() {
        return reserveId;
    }

    public void setReserveId(int reserveId) {
        this.reserveId = reserveId;
    }

    public String getReceiptDate() {
        return receiptDate;
    }

    public void setReceiptDate(String receiptDate) {
        this.receiptDate = receiptDate;
    }


    public String getCheckInDate() {
        return checkInDate;
    }

    public void setCheckInDate(String checkInDate) {
        this.checkInDate = checkInDate;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getOnlinePayStatus() {
        return onlinePayStatus;
    }

    public void setOnlinePayStatus(int onlinePayStatus) {
        this.onlinePayStatus = onlinePayStatus;
    }

    public double getOnlinePayFee() {
        return onlinePayFee;
    }

    public void setOnlinePayFee(double onlinePayFee) {
        this.onlinePayFee = onlinePayFee;
    }

    public int getLeaseStatus() {
        return leaseStatus;
    }

    public void setLeaseStatus(int leaseStatus) {
        this.leaseStatus = leaseStatus;
    }

    public ApplyInfo getThrowaLease() {
        return throwaLease;
    }

    public void setThrowaLease(ApplyInfo throwaLease) {
        this.throwaLease = throwaLease;
    }

    public int getNotToAccountBill() {
        return notToAccountBill;
    }

    public void setNotToAccountBill(int notToAccountBill) {
        this.notToAccountBill = notToAccountBill;
    }

    public int getNewFee() {
        return newFee;
    }

    public void setNewFee(int newFee) {
        this.newFee = newFee;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public int getWxBind() {
        return wxBind;
    }

    public void setWxBind(int wxBind) {
        this.wxBind = wxBind;
    }

    public ErrorInfo getError() {
        return error;
    }

    public void setError(ErrorInfo error) {
        this.error = error;
    }

    public int getRaisePath() {
        return raisePath;
    }

    public void setRaisePath(int raisePath) {
        this.raisePath = raisePath;
    }

    public double getRaiseRent() {
        return raiseRent;
    }

    public void setRaiseRent(double raiseRent) {
        this.raiseRent = raiseRent;
    }

    public AttachBillInfo getAttachBill() {
        return attachBill;
    }

    public void setAttachBill(AttachBillInfo attachBill) {
        this.attachBill = attachBill;
    }

    public int getMergeBill() {
        return mergeBill;
    }

    public void setMergeBill(int mergeBill) {
        this.mergeBill = mergeBill;
    }


    public int getInvoice() {
        return invoice;
    }

    public void setInvoice(int invoice) {
        this.invoice = invoice;
    }

    public int getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(int invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getLetterhead() {
        return letterhead;
    }

    public void setLetterhead(String letterhead) {
        this.letterhead = letterhead;
    }

    public String getTaxCode() {
        return taxCode;
    }

    public void setTaxCode(String taxCode) {
        this.taxCode = taxCode;
    }

    public String getInvoiceRemark() {
        return invoiceRemark;
    }

    public void setInvoiceRemark(String invoiceRemark) {
        this.invoiceRemark = invoiceRemark;
    }

    /**
     * Counts days between today's date string from CalendarUtils.getDateStrByFormat and a target
     * date chosen by the dataType field. The same bill can therefore give a different result on
     * the next day.
     */
    public int getDiffDay() {
        String startTime = CalendarUtils.getDateStrByFormat();
        String endTime = "";
        // Codes 1, 2 and 3 prefer payDate, beginDate and chargeDay respectively and fall back to
        // rentDay when that field is empty. Every other code uses rentDay.
        switch (dataType) {
            case 1:
                endTime = !StringUtils.isEmpty(payDate) ? payDate : rentDay;
                break;
            case 2:
                endTime = !TextUtils.isEmpty(beginDate) ? beginDate : rentDay;
                break;
            case 3:
                endTime = !StringUtils.isEmpty(chargeDay) ? chargeDay : rentDay;
                break;
            default:
                endTime = rentDay;
                break;
        }
        // getKey maps a negative result to the first prefix in errArr, so the sign convention of
        // getDaysBetween decides which target dates count as overdue.
        int dayDetail = CalendarUtils.getDaysBetween(startTime, endTime, "");
        return dayDetail;
    }

    /**
     * Buckets the day difference: below 0 gives 0, exactly 0 gives 1, 1 to 7 gives 2, and above 7
     * gives 3. For example, 5 gives 2 and 12 gives 3. Each comparison calls getDiffDay again, and
     * the key indexes errArr and colorArr in getBillKv.
     */
    public int getKey() {
        int key = 0;
        if (getDiffDay() < 0) {
            key = 0;
        } else if (getDiffDay() == 0) {
            key = 1;
        } else if (getDiffDay() <= 7) {
            key = 2;
        } else {
            key = 3;
        }
        return key;
    }

    /**
     * Pairs a color resource with a countdown text chosen by getKey, appending the absolute day
     * count and the day unit. A difference of -3 gives colorArr[0] with the first prefix followed
     * by 3. Key 1 shows its prefix alone, and each branch test calls getKey again.
     */
    public KeyValueInfo getBillKv() {
        KeyValueInfo kv = null;

        if (getKey() == 0) {
            kv = new KeyValueInfo<>(colorArr[0], errArr[0] + Math.abs(getDiffDay()) + "天");
        } else if (getKey() == 1) {
            kv = new KeyValueInfo<>(colorArr[1], errArr[1]);
        } else if (getKey() == 2) {
            kv = new KeyValueInfo<>(colorArr[2], errArr[2] + Math.abs(getDiffDay()) + "天");
        } else {
            kv = new KeyValueInfo<>(colorArr[3], errArr[3] + Math.abs(getDiffDay()) + "天");
        }
        return kv;
    }

    /**
     * Joins the letterhead, tax code and invoice remark with line breaks, skipping an empty tax
     * code or remark. With taxCode empty, the result is the letterhead, a newline and the remark.
     */
    public String getInvoiceStr() {
        if (invoice == 0) {
            return "";
        }
        String result = letterhead;

        if (!TextUtils.isEmpty(taxCode))
            result += "\n" + taxCode;

        if (!TextUtils.isEmpty(invoiceRemark))
            result += "\n" + invoiceRemark;

        return result;
    }

    /**
     * Reads the dataType field. 0 looks the label up in billCategoryArr, 2 looks it up in
     * billOtherArr unless billCategory is -1, and any other code returns an empty string. A
     * billCategory beyond the array length throws ArrayIndexOutOfBoundsException.
     */
    public String getBillCategoryStr() {
        String money = "";
        if (dataType == 0) {
            money = billCategoryArr[billCategory];
        } else {
            if (dataType == 2 && billCategory != -1) {
                money = billOtherArr[billCategory];
            }
        }
        return money;
    }

    /**
     * Builds ordered label-to-value rows for the bill header; the parameter dataType shadows the
     * field, so the field is not consulted. LinkedHashMap keeps insertion order, and putting a
     * label already present replaces its value in place. Code 4 adds nothing in the switch and
     * gets only the rows added after it.
     */
    public LinkedHashMap<String, String> getBillTop(int dataType) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        switch (dataType) {
            case billLeaseType://0
                // At billIndex 2, the rent-date row gives way to the lease end date. For
                // to-account bills it also shows advanceDay under the clear-bill title.
                if (billIndex != 2) {
                    if (arrearStatus == arrearStatus_yes) {
                        map.put(CommonUtils.getString(R.string.text_rent_date), arrearPayDate);
                    } else {
                        map.put(CommonUtils.getString(R.string.text_rent_date), rentDay);
                    }
                } else {
                    map.put(CommonUtils.getString(R.string.text_lease_date), leaseEndDate);
                    if (toAccountStatus == AccountStatus_Toaccount) {
                        map.put(CommonUtils.getString(R.string.title_clear_bill_date), advanceDay);
                    }
                }

                // Every lease bill gets the pay-period row, formatting rentBeginDate and
                // rentEndDate through the text_to2 resource.
                map.put(CommonUtils.getString(R.string.text_pay_periods), StringUtils.formatStr(R.string.text_to2, rentBeginDate, rentEndDate));
                break;

            case billArrearType://1
            case billChargeType://3
                // Arrears and charge bills share one label and differ only in the date source:
                // payDate for code 1 and chargeDay for code 3.
                if (dataType == billArrearType) {
                    map.put(CommonUtils.getString(R.string.text_rent_date), payDate);
                } else {
                    map.put(CommonUtils.getString(R.string.text_rent_date), chargeDay);
                }


                break;
            case billOtherType://2
                // Only billCategory 2 or higher gets rows, so 0 and 1 add nothing here.
                // billCategory_blend picks the receivable-date label and higher values the payable
                // one.
                if (billCategory > billCategory_hydropower) {
                    String receiptTitle = "";
                    if (billCategory == billCategory_blend) {
                        receiptTitle = "应收日期";
                    } else {
                        receiptTitle = "应付日期";
                    }
                    map.put(receiptTitle, beginDate);

                    if (isRepeat == 1) {
                        map.put(CommonUtils.getString(R.string.text_pay_periods), StringUtils.formatStr(R.string.text_to2, beginDate, billEndDate));
                        String title2 = "";
                        if (billCategory == billCategory_blend) {
                            title2 = "收款周期";
                        } else {
                            title2 = "付款周期";
                        }
                        // settlementCycle 3 with settlementUnit 2 reads as 3 followed by the month
                        // unit. The same cycle with unit 1 gets the year unit.
                        map.put(title2, settlementCycle + (settlementUnit == 2 ? "月" : "年"));
                        map.put("结束重复", TextUtils.isEmpty(endDate) ? "永不结束" : endDate);
                    }

                    if (remindStatus == 1) {
                        // Hour and minute are joined without padding, so 9 and 5 give 9:5. That
                        // string goes to CalendarUtils.getDateStrByFormat with the HH:mm pattern,
                        // and the result fills text_remind_time_tip together with remindDays.
                        map.put("提醒时间", CommonUtils.getString(R.string.text_remind_time_tip, remindDays, CalendarUtils.getDateStrByFormat(remindHour + ":" + remindMinute, "HH:mm")));
                    }
                }

                break;
        }

        // These rows apply to every code, including codes outside 0 to 4. The bill number shows
        // only for to-account bills, and out_trade_no shows whenever it is non-empty.
        if (toAccountStatus == AccountStatus_Toaccount) {
            map.put(CommonUtils.getString(R.string.text_billNo), billNo);
        }

        if (!TextUtils.isEmpty(out_trade_no)) {
            map.put(CommonUtils.getString(R.string.text_wx_billNo), out_trade_no);
        }

        return map;

    }

    /**
     * 账单图片上面的数据
     */
    public LinkedHashMap<String, String> getBillImageTop() {
        // Takes no type and reads the billCategory field directly, so any bill with billCategory 2
        // or more gets the date row whatever its kind. It omits the cycle, repeat-end and reminder
        // rows that getBillTop adds.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();


        // The labels match getBillTop: billCategory_blend is "应收日期" and any larger value
        // "应付日期". Any change to one mapping needs to be checked against the other.
        if (billCategory > billCategory_hydropower) {
            String receiptTitle = "";
            if (billCategory == billCategory_blend) {
                receiptTitle = "应收日期";
            } else {
                receiptTitle = "应付日期";
            }
            map.put(receiptTitle, beginDate);

            if (isRepeat == 1) {
                map.put(CommonUtils.getString(R.string.text_pay_periods), StringUtils.formatStr(R.string.text_to2, beginDate, billEndDate));
            }
        }


        if (toAccountStatus == AccountStatus_Toaccount) {
            map.put(CommonUtils.getString(R.string.text_billNo), billNo);
        }

        if (!TextUtils.isEmpty(out_trade_no)) {
            map.put(CommonUtils.getString(R.string.text_wx_billNo), out_trade_no);
        }

        return map;

    }

    /**
     * Returns rent rows only for code 0; any other code returns null. The result is the
     * depositFees field itself, cleared and refilled on every call, so a list from an earlier call
     * changes with the next.
     */
    public List<FeeInfo> getRents(int dataType) {
        List<FeeInfo> result = null;
        switch (dataType) {
            case 0:
                depositFees.clear();

                // Starts from the leaseBillDetail entries of fee type 2; the rows built below are
                // inserted ahead of them.
                depositFees.addAll(BillUtils.getFeeByType(leaseBillDetail, 2));
                for (FeeInfo feeInfo : depositFees) {
                    feeInfo.setFeeName(feeInfo.getFeeName());
                }


                FeeInfo debtInfo = new FeeInfo();
                FeeInfo rentInfo = new FeeInfo();

                FeeInfo depositInfo = new FeeInfo();
                // Tracks the next insertion slot so the carried-over, rent and deposit rows keep
                // that order at the head of the list.
                int index = 0;

                // A surplus of 200 gives the surplus row with -200, and a surplus of -150 gives
                // the arrears row with 150. The row is inserted only when surplus is non-zero.
                if (surplus > 0) {
                    debtInfo.setFeeName(CommonUtils.getString(R.string.text_surplus_last));
                    debtInfo.setTotalMoney(-surplus);
                } else {
                    debtInfo.setFeeName(CommonUtils.getString(R.string.text_arrears_last));
                    debtInfo.setTotalMoney(Math.abs(surplus));
                }

                rentInfo.setFeeName(CommonUtils.getString(R.string.text_rent));
                rentInfo.setTotalMoney(rent);

                depositInfo.setFeeName(CommonUtils.getString(R.string.text_pledge_house));
                depositInfo.setTotalMoney(deposit);

                if (surplus != 0) {
                    depositFees.add(index, debtInfo);
                    index++;
                }

                // Rent is left out when billCategory is 1, and at billIndex 2 also when rent is 0.
                // Example: surplus -150, rent 1000, deposit 0, billCategory 0 and two type-2 fees
                // give arrears 150, rent 1000, then the two fees.
                if (billCategory != 1 && (billIndex != 2 || rent != 0)) {
                    depositFees.add(index, rentInfo);
                    index++;
                }

                if (deposit != 0) {
                    depositFees.add(index, depositInfo);
                }


                result = depositFees;
                break;
        }
        return result;
    }

    /**
     * Index 0 and index 1 build the same list; any other index returns null. Each call reassigns
     * the per-type fields with fresh results from BillUtils.getFeeByType and returns a new list.
     */
    public List<FeeInfo> getLeaseFees(int index) {
        List<FeeInfo> result = null;
        switch (index) {
            case 0:
            case 1:
                meterFees = BillUtils.getFeeByType(leaseBillDetail, 1);//水电费
                fixedFees = BillUtils.getFeeByType(leaseBillDetail, 0);//固定费用
                handFees = BillUtils.getFeeByType(leaseBillDetail, 3);

                receivableFees = BillUtils.getFeeByType(leaseBillDetail, 5);//应收费用

                depositHedgeFees = BillUtils.getFeeByType(leaseBillDetail, 6);//押金抵扣
                deratenFees = BillUtils.getFeeByType(leaseBillDetail, 4);//减免费用
                meterChangeFees = BillUtils.getFeeByType(leaseBillDetail, 7);//抄表变更费用


                // Order is fee types 1, 0, 3, 6, 5, then 4, then 7. At billIndex 2 the type-4 rows
                // move to the very front instead, ahead of the type-1 rows.
                result = new ArrayList<>();

                result.addAll(meterFees);
                result.addAll(fixedFees);
                result.addAll(handFees);
                result.addAll(depositHedgeFees);
                result.addAll(receivableFees);
                if (billIndex == 2) {
                    result.addAll(0, deratenFees);
                } else {
                    result.addAll(deratenFees);
                }
                result.addAll(meterChangeFees);
                break;

        }
        return result;
    }

    /**
     * Only code 1 yields a map, holding arrearMoney formatted by StringUtils.double2Str. Any other
     * code returns null, so callers must check before use.
     */
    public LinkedHashMap<String, String> getArrearsDetail(int type) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        switch (type) {
            case 1:
                map.put(CommonUtils.getString(R.string.text_arrears_money), StringUtils.double2Str(arrearMoney));
                break;
            default:
                map = null;
                break;
        }
        return map;
    }

    /**
     * Only code 2 yields a map: one row keyed by categoryName with totalMoney formatted by
     * double2Str. Other codes return null, and a null categoryName still becomes a key because
     * LinkedHashMap accepts one null key.
     */
    public LinkedHashMap<String, String> getOtherDetail(int type) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        switch (type) {
            case 2:
                map.put(categoryName, StringUtils.double2Str(totalMoney));
                break;
            default:
                map = null;
                break;
        }
        return map;
    }

    /**
     * Only code 4 yields a map, with the deposit amount from totalMoney, the customer name and
     * checkInDate in that order. Other codes return null.
     */
    public LinkedHashMap<String, String> getReserveDetail(int type) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        switch (type) {
            case 4:
                map.put(CommonUtils.getString(R.string.text_deposit), StringUtils.double2Str(totalMoney));
                map.put(CommonUtils.getString(R.string.text_reservation_people), customerName);
                map.put(CommonUtils.getString(R.string.text_checkInDate), checkInDate);
                break;
            default:
                map = null;
                break;
        }
        return map;
    }


    /**
     * Returns false when throwaLease is null; otherwise true only when its throwaLease status is
     * 1.
     */
    public boolean isThrowALease() {
        return throwaLease != null && throwaLease.getThrowaLeaseStatus() == 1;
    }

    public int getLastBill() {
        return lastBill;
    }

    public void setLastBill(int lastBill) {
        this.lastBill = lastBill;
    }

    public int getWholeNextBill() {
        return wholeNextBill;
    }

    public void setWholeNextBill(int wholeNextBill) {
        this.wholeNextBill = wholeNextBill;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public List<String> getPayVoucher() {
        return payVoucher;
    }

    /**
     * Built on the first call and cached, so later calls return the same list without re-reading
     * payVoucher. A null payVoucher caches an empty list, and setPayVoucherImages replaces the
     * cache.
     */
    public List<ImageInfo> getPayVoucherImages() {
        if (payVoucherImages == null) {
            payVoucherImages = new ArrayList<>();
            if (payVoucher != null) {
                for (String url : payVoucher) {
                    ImageInfo info = new ImageInfo();
                    info.setUrl(url);
                    payVoucherImages.add(info);
                }
            }
        }
        return payVoucherImages;
    }

    public void setPayVoucher(List<String> payVoucher) {
    }

    public void setPayVoucherImages(List<ImageInfo> payVoucherImages) {
        this.payVoucherImages = payVoucherImages;
    }

    public String getPayRemark() {
        return payRemark;
    }

    public void setPayRemark(String payRemark) {
        this.payRemark = payRemark;
    }
}
