/*
 * Holds one lease as Gson parses it from JSON: rent and deposit terms, rent and utility bill
 * schedules, reminders, posting counts, invoice details, and a nested house and last-paid bill. It
 * also turns parts of this into display text. getLeaseBase and getHydropowerBase build ordered
 * label-to-value maps for a details screen, taking labels from string resources through
 * CommonUtils and formatting cycles and collection days through RoomUtils and LeaseUtils.
 * getHouseName can copy a name from the nested HouseInfo into its own field, which the map and
 * room-string builders then read directly, so calling it first changes what they show. Most other
 * members are plain accessors.
 */
package com.dravolio.enterprise.model;

import android.text.TextUtils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.LeaseUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.utils.AccountUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Gson fills fields by matching JSON keys to their names, so a key absent from the data leaves
 * numbers at 0 and strings, lists and objects at null.
 */
public class LeaseInfo extends BaseBean {

    public static final int PERIOD_NO_SET   =   0;  //无需设置周期，例如自定义账单
    public static final int PERIOD_DAY      =   1;  //日
    public static final int PERIOD_MONTH    =   2;  //月
    public static final int PERIOD_YEAR     =   3;  //年
    public static final int PERIOD_ONE      =   4;  //一次性
    public static final int PERIOD_SEASON   =   5;  //季度

    public static final int LeaseNow    = 0;    //当前租约
    public static final int LeaseHis    = 1;    //历史租约

    /**
     * Creates a new Gson on each call; malformed JSON makes Gson throw, and a null string yields
     * null rather than an empty lease.
     */
    public static LeaseInfo objectFromData(String str) {
        return new Gson().fromJson(str, LeaseInfo.class);
    }

    private int houseId;
    private int leaseId;
    /**
     * billIsSplit returns true only when this holds exactly 1.
     */
    private int consolidateBill;    //账单合并 0：关闭，1：启用
    private String houseName;
    private String roomName;
    private String customerName;
    private String leaseBeginDate;      //租约开始日期
    private String leaseEndDate;        //租约结束日期
    private int settlementCycle;        //租金周期，跟settlementUnit搭配使用
    /**
     * getLeaseBase hands this to RoomUtils for the cycle texts and leaves out the bill-start-day
     * row when it equals 1.
     */
    private int settlementUnit;
    private double rent;
    private int rentDayType;
    private int rentNum;    //每期租金 = rent * rentNum
    private double deposit;
    private String remark;
    private int remindStatus;       //到期提醒：-1代表不提醒，0代表当天提醒，
    private int remindDays;
    private int remindHour;
    private int remindMinute;
    private int leaseStatus;
    private int roomId;
    /**
     * isBillUnToAccount needs this and the deposit count below both at 0, while billIsToAccount
     * looks at this count alone.
     */
    private int toAccountBillCount;         //已入账的租金账单个数
    private int toAccountDepositBillCount;  //已入账的押金账单个数
    private int leaseSnapCount;
    /**
     * Fallback source for getHouseName when houseName is empty.
     */
    private HouseInfo houseInfo;

    /**
     * Passed with rentNum and settlementUnit to RoomUtils.getRentCycle to build the rent-period
     * row of getLeaseBase.
     */
    private int depositNum;
    private int splitDeposit;

    private int costSettlementCycle;
    private int costSettlementUnit;
    private int costRentDayType;
    private int costBillBeginDay;
    private int costFixedMonth;
    private String throwaLeaseDate;//退租日期

    private int billBeginDay;  //账单起始日
    private int advanceDays;   //提前生成账单天数
    /**
     * Also decides the first argument getLeaseBase passes to LeaseUtils.getRentCollDayStr; see
     * RENT_COLL_MONTH.
     */
    private int fixedMonth;        //租金固定收款月份,-1表示未固定月份
    private int fixedDay;          //租金固定收款日号,收款当月的某天
    private int costBillAdvanceDays;   //水电费提前生成账单天数
    private int costFixedDay;          //水电费固定收款日号,收款当月的某天

    private String qrCodeUrl;
    private int dueDays;
    private int overdueBillCount;
    private int wxBind;
    /**
     * Only the value 1 counts as true when getLeaseBase passes the delay flag to LeaseUtils;
     * getHydropowerBase treats costDelayMonth the same way.
     */
    private int delayMonth;
    private int costDelayMonth;
    private String phone;
    private int exchangeType; //调房记录类型  1是调入  2是调出

    private String billBeginDate;
    private String billEndDate;
    /**
     * Has no setter, so only Gson sets it; getBillEndDate reads its rentEndDate.
     */
    private LastPaidBill lastPaidBill;
    private List<FileInfo> pdf;
    private List<LeaseRentChange> rentChanges; //租金变更记录列表

    //发票信息
    private int invoice;       //0表示不需要发票
    private int invoiceType;   //发票类型，1表示公司，2表示个人/非企业
    private String taxCode;    //纳税人识别号
    private String letterhead; //发票抬头，公司名称或者个人/非企业
    /**
     * getInvoiceStr appends this on its own line after the tax code, and only when it is
     * non-empty; invoiceType plays no part in that string.
     */
    private String invoiceRemark;

    /**
     * Its sign picks the stay-days template in getLeaseBase, and its absolute value fills that
     * template.
     */
    private int stayDays;
    private int canDel;     //租约是否可删除，1/0

    public int getHouseId() {
        return houseId;
    }

    public void setHouseId(int houseId) {
        this.houseId = houseId;
    }

    public int getLeaseId() {
        return leaseId;
    }

    public void setLeaseId(int leaseId) {
        this.leaseId = leaseId;
    }

    public String getHouseName() {
        // When houseName is null or empty and the nested house has a non-empty name, that name is
        // stored into houseName. Later calls then skip this check, and getLeaseBase and
        // getRoomStr, which read the field directly, show it too.
        if (StringUtils.isEmpty(houseName) && houseInfo != null && !StringUtils.isEmpty(houseInfo.getHouseName())) {
            houseName = houseInfo.getHouseName();
        }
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

    public String getRoomNamePrefixed() {
        return roomNamePrefixed;
    }

    public void setRoomNamePrefixed(String roomNamePrefixed) {
        this.roomNamePrefixed = roomNamePrefixed;
    }

    public String getRoomNameSuffix() {
        return roomNameSuffix;
    }

    public void setRoomNameSuffix(String roomNameSuffix) {
        this.roomNameSuffix = roomNameSuffix;
    }

    /**
     * These are declared among the accessors, but Gson still maps them by field name like the
     * fields above.
     */
    private String roomNamePrefixed;
    private String roomNameSuffix;

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getLeaseBeginDate() {
        return leaseBeginDate;
    }

    public void setLeaseBeginDate(String leaseBeginDate) {
        this.leaseBeginDate = leaseBeginDate;
    }

    public String getLeaseEndDate() {
        return leaseEndDate;
    }

    public void setLeaseEndDate(String leaseEndDate) {
        this.leaseEndDate = leaseEndDate;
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

    public int getDepositNum() {
        return this.depositNum;
    }

    public void setDepositNum(int depositNum) {
        this.depositNum = depositNum;
    }

    public int getRentNum() {
        return this.rentNum;
    }

    public void setRentNum(int rentNum) {
        this.rentNum = rentNum;
    }


    /**
     * 是否每期一单 1是，0否
     */
    public int getSplitDeposit() {
        return this.splitDeposit;
    }

    public void setSplitDeposit(int splitDeposit) {
        this.splitDeposit = splitDeposit;
    }

    public int getBillBeginDay() {
        return billBeginDay;
    }

    public String getBillBeginDayStr() {
        // Appends the text_unit_day2 resource to the number, so 5 becomes 5 followed by that unit
        // text.
        return billBeginDay + CommonUtils.getString(R.string.text_unit_day2);
    }

    /**
     * 获得起始日类型，-1表示跟房租执行日一致，0表示其它
     */
    public int getRentDayType() {
        return rentDayType;
    }

    public void setRentDayType(int rentDayType) {
        this.rentDayType = rentDayType;
    }

    /**
     * Follows the same -1 rule as rentDayType: getHydropowerBase shows the text_rent_day resource
     * for -1 and otherwise costBillBeginDay followed by 号.
     */
    public int getCostRentDayType() {
        return costRentDayType;
    }

    public void setCostRentDayType(int costRentDayType) {
        this.costRentDayType = costRentDayType;
    }

    public void setBillBeginDay(int billBeginDay) {
        this.billBeginDay = billBeginDay;
    }

    public int getAdvanceDays() {
        return advanceDays;
    }

    public String getAdvanceDaysStr() {
        // Unlike getBillBeginDayStr, the unit here is a literal, not a resource; 3 gives 3天.
        return advanceDays + "天";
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

    public int getConsolidateBill() {
        return consolidateBill;
    }

    public void setConsolidateBill(int consolidateBill) {
        this.consolidateBill = consolidateBill;
    }

    public int getCostSettlementCycle() {
        return costSettlementCycle;
    }

    public void setCostSettlementCycle(int costSettlementCycle) {
        this.costSettlementCycle = costSettlementCycle;
    }

    public int getCostSettlementUnit() {
        return costSettlementUnit;
    }

    public void setCostSettlementUnit(int costSettlementUnit) {
        this.costSettlementUnit = costSettlementUnit;
    }

    public int getCostBillBeginDay() {
        return costBillBeginDay;
    }

    public void setCostBillBeginDay(int costBillBeginDay) {
        this.costBillBeginDay = costBillBeginDay;
    }

    public int getCostBillAdvanceDays() {
        return costBillAdvanceDays;
    }

    public void setCostBillAdvanceDays(int costBillAdvanceDays) {
        this.costBillAdvanceDays = costBillAdvanceDays;
    }

    public int getCostFixedMonth() {
        return costFixedMonth;
    }

    public void setCostFixedMonth(int costFixedMonth) {
        this.costFixedMonth = costFixedMonth;
    }

    public int getCostFixedDay() {
        return costFixedDay;
    }

    public void setCostFixedDay(int costFixedDay) {
        this.costFixedDay = costFixedDay;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public int getLeaseStatus() {
        return leaseStatus;
    }

    public void setLeaseStatus(int leaseStatus) {
        this.leaseStatus = leaseStatus;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getToAccountBillCount() {
        return toAccountBillCount;
    }

    public void setToAccountBillCount(int toAccountBillCount) {
        this.toAccountBillCount = toAccountBillCount;
    }

    public int getToAccountDepositBillCount() {
        return toAccountDepositBillCount;
    }

    public void setToAccountDepositBillCount(int toAccountDepositBillCount) {
        this.toAccountDepositBillCount = toAccountDepositBillCount;
    }

    public boolean isBillUnToAccount() {
        // True only when neither rent nor deposit bills have been posted; counts of 0 and 1 give
        // false.
        return toAccountBillCount == 0 && toAccountDepositBillCount == 0;
    }

    public int getLeaseSnapCount() {
        return leaseSnapCount;
    }

    public void setLeaseSnapCount(int leaseSnapCount) {
        this.leaseSnapCount = leaseSnapCount;
    }

    public HouseInfo getHouseInfo() {
        return houseInfo;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public int getDueDays() {
        return dueDays;
    }

    public void setDueDays(int dueDays) {
        this.dueDays = dueDays;
    }

    public int getOverdueBillCount() {
        return overdueBillCount;
    }

    public void setOverdueBillCount(int overdueBillCount) {
        this.overdueBillCount = overdueBillCount;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getThrowaLeaseDate() {
        return this.throwaLeaseDate;
    }

    public void setThrowaLeaseDate(String throwaLeaseDate) {
        this.throwaLeaseDate = throwaLeaseDate;
    }

    public int getExchangeType() {
        return exchangeType;
    }

    public void setExchangeType(int exchangeType) {
        this.exchangeType = exchangeType;
    }

    public String getbillBeginDate() {
        return this.billBeginDate;
    }

    public void setbillBeginDate(String billBeginDate) {
        this.billBeginDate = billBeginDate;
    }

    public String getBillEndDate() {
        // Reads the end date from the last paid bill, not from the billEndDate field, and returns
        // an empty string when there is no such bill; the date itself may still be null.
        return lastPaidBill == null ? "" : lastPaidBill.getRentEndDate();
    }

    public void setHouseInfo(HouseInfo houseInfo) {
        this.houseInfo = houseInfo;
    }

    public String getLeaseDate() {
        // Joins the two dates with 至; a null date shows as the text null, as Java string
        // concatenation does.
        return leaseBeginDate + "至" + leaseEndDate;
    }

    public String getRoomStr() {
        // Gives the same room label as the first row of getLeaseBase, built through
        // StringUtils.formatStr instead of CommonUtils.getString.
        return StringUtils.formatStr(R.string.text_line, houseName, roomName);
    }

    public int getWxBind() {
        return wxBind;
    }

    public void setWxBind(int wxBind) {
        this.wxBind = wxBind;
    }

    public List<LeaseRentChange> getRentChanges() {
        return rentChanges;
    }

    public void setRentChanges(List<LeaseRentChange> rentChanges) {
        this.rentChanges = rentChanges;
    }

    public int getDelayMonth() {
        return delayMonth;
    }

    public void setDelayMonth(int delayMonth) {
        this.delayMonth = delayMonth;
    }

    public int getCostDelayMonth() {
        return costDelayMonth;
    }

    public void setCostDelayMonth(int costDelayMonth) {
        this.costDelayMonth = costDelayMonth;
    }

    public boolean billIsSplit() {
        return this.consolidateBill == 1;
    }

    public boolean billIsToAccount() {
        // Counts only rent bills, so a lease whose only posted bill is a deposit gives false here,
        // while isBillUnToAccount also gives false.
        return this.toAccountBillCount > 0;
    }

    public List<FileInfo> getPdf() {
        return pdf;
    }

    public void setPdf(List<FileInfo> pdf) {
        this.pdf = pdf;
    }

    /**
     * Passed as the first argument to LeaseUtils.getRentCollDayStr when a fixed collection month
     * is set; 1 is passed instead when the month field is -1, for rent and utilities alike.
     */
    private final static int RENT_COLL_MONTH   = 2;

    /**
     * Builds a new insertion-ordered map of label to value: room, lease term, stay days, rent
     * periods, rent, deposit, then the bill start day unless settlementUnit is 1, and last the
     * collection day. Labels are the keys, so two rows whose labels resolve to the same text keep
     * only the later value. The start-day row shows the text_rent_day resource when rentDayType is
     * -1, and otherwise billBeginDay followed by 号; 8 gives 8号.
     */
    public LinkedHashMap<String, String> getLeaseBase() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put(CommonUtils.getString(R.string.text_room_check_in),
                CommonUtils.getString(R.string.text_line, houseName, roomName));        //入住房间
        map.put(CommonUtils.getString(R.string.text_tenant_lease),
                CommonUtils.getString(R.string.text_line3, leaseBeginDate, leaseEndDate));  //租期
        // Non-negative days use text_lease_stay_days1 and negative ones text_lease_stay_days2,
        // both filled with the absolute value; -3 gives the second template with 3.
        map.put(CommonUtils.getString(R.string.text_room_stay_days), CommonUtils.getString(stayDays >=0 ?
                R.string.text_lease_stay_days1 : R.string.text_lease_stay_days2, Math.abs(stayDays)));
        map.put(CommonUtils.getString(R.string.text_rent_periods),
                RoomUtils.getRentCycle(depositNum, rentNum, settlementUnit));

        // The rent row's label is built here, so its key changes with the unit and the amount.
        String periods = RoomUtils.getRentCycleUnit(settlementUnit);
        // Only rent above 1 gets the per-period suffix. Rent 1200 with rentNum 3 appends the
        // formatted product 3600 from AccountUtils.mul, while rent of exactly 1 shows the bare
        // unit.
        if (rent > 1)
            periods += "(" + "每期租金" + StringUtils.double2Str(AccountUtils.mul(rent, rentNum)) + ")";
        map.put(periods, StringUtils.double2Str(rent));
        map.put(CommonUtils.getString(R.string.text_pledge_house), StringUtils.double2Str(deposit));
        // 账单起始日
        if (settlementUnit != 1)
            map.put(CommonUtils.getString(R.string.text_bill_start_date),
                    rentDayType == -1 ? CommonUtils.getString(R.string.text_rent_day) : billBeginDay + "号");

        //收款日
        map.put(CommonUtils.getString(R.string.text_rent_date),
                LeaseUtils.getRentCollDayStr(fixedMonth== -1 ? 1 : RENT_COLL_MONTH, advanceDays,
                        delayMonth == 1, fixedMonth, fixedDay));

        return map;
    }

    /**
     * Builds three ordered rows for utility billing: cycle, bill start day and collection day. The
     * cycle row shows costSettlementCycle followed by 月, whatever costSettlementUnit holds. Unlike
     * in getLeaseBase, the start-day row is always added, and two labels are literal Chinese text
     * rather than resources.
     */
    public LinkedHashMap<String, String> getHydropowerBase() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        //收费周期
        map.put(CommonUtils.getString(R.string.text_hydropower_periods),
                costSettlementCycle + "月");

        map.put("水电账单起始日",
                costRentDayType == -1 ? CommonUtils.getString(R.string.text_rent_day) :
                        costBillBeginDay + "号");

        //收款日
        map.put("水电收租日",
                LeaseUtils.getRentCollDayStr(costFixedMonth== -1 ? 1 : RENT_COLL_MONTH,
                        costBillAdvanceDays, costDelayMonth == 1, costFixedMonth, costFixedDay));

        return map;
    }

    // 发票抬头
    public String getInvoiceStr() {
        // A zero invoice flag yields an empty string, whatever the letterhead, tax code or remark
        // hold.
        if (invoice == 0) return ""; // 没有设置发票
        String str = letterhead;
        // The tax code and the remark each go on a new line only when non-empty, so all three set
        // give three lines and a bare letterhead gives one.
        if (!TextUtils.isEmpty(taxCode))
            str += "\n" + taxCode; // 纳税人识别号
        if (!TextUtils.isEmpty(invoiceRemark))
            str += "\n" + invoiceRemark; // 发票备注
        return str;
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

    public int getStayDays() {
        return stayDays;
    }

    public void setStayDays(int stayDays) {
        this.stayDays = stayDays;
    }

    public int getCanDel() {
        return canDel;
    }

    public void setCanDel(int canDel) {
        this.canDel = canDel;
    }

    /**
     * 租约已付账单
     */
    private static class LastPaidBill implements Serializable {
        /**
         * The only value kept from the nested last-paid-bill object; getBillEndDate returns it.
         */
        private String rentEndDate;

        /**
         * Parses a standalone bill with its own Gson; the class is private, so only LeaseInfo can
         * call it.
         */
        public static LastPaidBill objectFromData(String str) {
            return new Gson().fromJson(str, LastPaidBill.class);
        }

        public String getRentEndDate() {
            return rentEndDate;
        }

        public void setRentEndDate(String rentEndDate) {
            this.rentEndDate = rentEndDate;
        }
    }
}
