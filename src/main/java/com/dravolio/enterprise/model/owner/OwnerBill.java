/*
 * Holds one owner bill parsed from JSON by Gson and turns its raw fields into display data:
 * formatted dates, an icon choice, an edit check, fee rows, header rows and a due-day label with
 * its color. Date fields stay raw strings and are formatted on every read through
 * CalendarUtils.dealDateFormat. The helpers that compare or show dates (getBillTop, isFinallyBill,
 * getDiffDay) therefore work on formatted text. Fee rows come from the details list, each
 * converted into a new FeeInfo. getBillKv and getKey bucket the day difference into the same four
 * cases that index the parallel errArr and colorArr arrays.
 */
package com.dravolio.enterprise.model.owner;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.model.BaseBean;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.model.KeyValueInfo;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class OwnerBill extends BaseBean {

    /**
     * id : 3
     * leaseId : 8
     * leaseStatus : 0
     * rent : 1000
     * pledge : 1000
     * totalMoney : 13000
     * receiveAmount : 13000
     * billType : 0
     * billDate : 1602518400000
     * rentStart : 1602518400000
     * rentEnd : 1605196799000
     * payStatus : 0
     * payDate : 1602518400000
     * payOperateTime : 1602922276255
     * createTime : 1602690874238
     * status : 0
     * receiptPathId : 6
     * throwaLeaseDate : 1602518400000
     * phone : 电话
     * leaseEndDate : 1605196799000
     */

    private String throwaLeaseDate;
    private int free;
    private int id;
    private int leaseId;
    private int leaseStatus;
    private double rent;
    private double pledge;
    private double totalMoney;
    private double receiveAmount;
    private int billType;
    /**
     * Date fields keep whatever string the JSON carried, and setters store it as given. Only the
     * getters of billDate, rentStart, rentEnd, payDate, throwaLeaseDate and leaseEndDate pass it
     * through CalendarUtils.dealDateFormat.
     */
    private String billDate;
    private String rentStart;
    private String rentEnd;
    private int payStatus;
    private String payDate;
    private String payOperateTime;
    private String remark;
    private String createTime;
    private int status;
    private int receiptPathId;
    private String receiptPathName;
    private String ownerName;
    private String phone;
    private String leaseEndDate;
    private int billPeriods;

    public int getBillPeriods() {
        return billPeriods;
    }

    public void setBillPeriods(int billPeriods) {
        this.billPeriods = billPeriods;
    }

    /**
     * Builds a bill from a JSON string with Gson. Keys the JSON lacks leave fields at 0, 0.0 or
     * null, so details, rooms and payVoucher may be null.
     */
    public static OwnerBill objectFromData(String str) {
        return new Gson().fromJson(str, OwnerBill.class);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLeaseId() {
        return leaseId;
    }

    public void setLeaseId(int leaseId) {
        this.leaseId = leaseId;
    }

    public int getLeaseStatus() {
        return leaseStatus;
    }

    public void setLeaseStatus(int leaseStatus) {
        this.leaseStatus = leaseStatus;
    }

    public double getRent() {
        return rent;
    }

    public void setRent(double rent) {
        this.rent = rent;
    }

    public double getPledge() {
        return pledge;
    }

    public void setPledge(double pledge) {
        this.pledge = pledge;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    public double getReceiveAmount() {
        return receiveAmount;
    }

    public void setReceiveAmount(double receiveAmount) {
        this.receiveAmount = receiveAmount;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    /**
     * The formatted bill date feeds both the header row in getBillTop and the day count in
     * getDiffDay.
     */
    public String getBillDate() {
        return CalendarUtils.dealDateFormat(billDate);
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public String getRentStart() {
        return CalendarUtils.dealDateFormat(rentStart);
    }

    public void setRentStart(String rentStart) {
        this.rentStart = rentStart;
    }

    public String getRentEnd() {
        return CalendarUtils.dealDateFormat(rentEnd);
    }

    public void setRentEnd(String rentEnd) {
        this.rentEnd = rentEnd;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public String getPayDate() {
        return CalendarUtils.dealDateFormat(payDate);
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    /**
     * Unlike the other date getters, this returns the raw stored string without formatting, typed
     * as Object.
     */
    public Object getPayOperateTime() {
        return payOperateTime;
    }

    public void setPayOperateTime(String payOperateTime) {
        this.payOperateTime = payOperateTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public String getThrowaLeaseDate() {
        return CalendarUtils.dealDateFormat(throwaLeaseDate);
    }

    public void setThrowaLeaseDate(String throwaLeaseDate) {
        this.throwaLeaseDate = throwaLeaseDate;
    }

    public List<OwnerBillFee> getDetails() {
        return details;
    }

    public void setDetails(List<OwnerBillFee> details) {
        this.details = details;
    }

    /**
     * Fee lines of the bill. getFeeInfos and getFeesByType skip the loop when it is null and
     * return an empty list.
     */
    private List<OwnerBillFee> details;

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    private List<RoomInfo> rooms;

    public List<RoomInfo> getRooms() {
        return rooms;
    }

    public void setRooms(List<RoomInfo> rooms) {
        this.rooms = rooms;
    }

    public String getLeaseEndDate() {
        return CalendarUtils.dealDateFormat(leaseEndDate);
    }

    public void setLeaseEndDate(String leaseEndDate) {
        this.leaseEndDate = leaseEndDate;
    }

    /**
     * The bill can be edited only when payStatus and leaseStatus are both 0 and the permission
     * check for the given limit passes. The && order means AuthorityUtils.checkPermissions runs
     * only when both statuses are 0.
     */
    public boolean billCanEdit(int limit) {
        return payStatus == 0 && leaseStatus == 0 && AuthorityUtils.checkPermissions(limit);
    }

    /**
     * A flag is shown when the bill is paid or the lease status is 1.
     */
    public boolean showBillFlag() {
        return payStatus == 1 || leaseStatus == 1;
    }

    /**
     * An unpaid bill on a lease with status 1 gets the unuse icon. Every other case falls to the
     * clean icon for billType 2 and the to-pay icon otherwise, whether or not showBillFlag is
     * true.
     */
    public int billFlagDrawId() {
        if (payStatus == 0 && leaseStatus == 1) {
            return R.drawable.ic_bill_unuse;
        } else {
            return isCleanBill() ? R.drawable.ic_bill_clean : R.drawable.ic_bill_topay;
        }
    }

    /**
     * billType 2 is the case that changes the header rows in getBillTop and the base fee rows in
     * getBaseFees.
     */
    public boolean isCleanBill() {
        return billType == 2;
    }

    /**
     * Compares the formatted lease end and rent end strings. It is true when this bill's period
     * ends on the lease end date.
     */
    public boolean isFinallyBill() {
        return getLeaseEndDate().equals(getRentEnd());
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    /**
     * 收款记录
     */
    private String payRemark;
    /**
     * Voucher image addresses as plain strings, turned into ImageInfo objects by getVoucherPics.
     */
    private List<String> payVoucher;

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

    /**
     * Builds a new list on each call, one ImageInfo per string in order, and returns it empty when
     * payVoucher is null.
     */
    public List<ImageInfo> getVoucherPics() {
        List<ImageInfo> pics = new ArrayList<>();
        if (payVoucher != null)
            for (String url : payVoucher) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setUrl(url);
                pics.add(imageInfo);
            }
        return pics;
    }

    /**
     * Converts every detail line whatever its fee type, unlike getFeesByType, which filters by
     * type.
     */
    public List<FeeInfo> getFeeInfos() {
        List<FeeInfo> feeInfos = new ArrayList<>();
        if (details != null)
            for (OwnerBillFee detail : details) {
                FeeInfo feeInfo = new FeeInfo();
                feeInfo.setFeeId(detail.getFeeId());
                feeInfo.setFeeName(detail.getDetailName());
                feeInfo.setTotalMoney(detail.getDetailValue());
                feeInfo.setFeeType(detail.getFeeType());
                feeInfos.add(feeInfo);
            }
        return feeInfos;
    }

    /**
     * LinkedHashMap keeps insertion order, so the two rows display in the order they are put. A
     * normal bill shows the bill date and a "start to end" period built with text_to2. A billType
     * 2 bill instead shows rentEnd under the lease date label and throwaLeaseDate under the
     * clear-bill date label.
     */
    public LinkedHashMap<String, String> getBillTop() {
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        if (billType != 2) {
            data.put("交租日", getBillDate());
            data.put(CommonUtils.getString(R.string.text_pay_periods), StringUtils.formatStr(R.string.text_to2, getRentStart(), getRentEnd()));
        } else {
            data.put(CommonUtils.getString(R.string.text_lease_date), getRentEnd());
            data.put(CommonUtils.getString(R.string.title_clear_bill_date), getThrowaLeaseDate());
        }
        return data;
    }

    /**
     * Rows come out as rent, deposit, then type-0 detail fees, because each base row is inserted
     * at index 0 and rent is inserted last. For example, billType 0 with rent 1000 and pledge 1000
     * gives [租金 1000, 押金 1000, type-0 fees]. A billType 2 bill drops the rent row and always has a
     * deposit row, even when pledge is 0. The rent row is the one tagged with feeId -99.
     */
    public List<FeeInfo> getBaseFees() {
        List<FeeInfo> feeInfos = new ArrayList<>();
        if (pledge != 0f || isCleanBill()) {
            FeeInfo deposit = new FeeInfo();
            deposit.setFeeName("押金");
            deposit.setTotalMoney(pledge);
            feeInfos.add(0, deposit);
        }
        if (!isCleanBill()) {
            FeeInfo rent = new FeeInfo();
            rent.setFeeId(-99);
            rent.setFeeName("租金");
            rent.setTotalMoney(this.rent);
            feeInfos.add(0, rent);
        }
        feeInfos.addAll(getFeesByType(0));
        return feeInfos;
    }

    /**
     * Copies only the detail lines whose feeType equals type, in list order, into new FeeInfo
     * objects.
     */
    public List<FeeInfo> getFeesByType(int type) {
        List<FeeInfo> feeInfos = new ArrayList<>();
        if (details != null)
            for (OwnerBillFee detail : details) {
                FeeInfo feeInfo = new FeeInfo();
                if (detail.getFeeType() == type) {
                    feeInfo.setFeeId(detail.getFeeId());
                    feeInfo.setFeeName(detail.getDetailName());
                    feeInfo.setTotalMoney(detail.getDetailValue());
                    feeInfo.setFeeType(detail.getFeeType());
                    feeInfos.add(feeInfo);
                }
            }
        return feeInfos;
    }

    /**
     * These two arrays are parallel and indexed 0 to 3: past the bill date, due today, 1 to 7 days
     * left, more than 7 days left. Indexes 2 and 3 share a label and differ only in color.
     */
    private String[] errArr = {"逾期:", "今日交租", "距交租日:", "距交租日:"};
    private int[] colorArr = {R.color.text_color17, R.color.state_color3, R.color.state_color2, R.color.text_color3};

    /**
     * Counts the days from today's date string to the formatted bill date. getBillKv and getKey
     * treat a negative result as overdue and 0 as due today.
     */
    public int getDiffDay() {
        return CalendarUtils.getDaysBetween(CalendarUtils.getDateStrByFormat(), getBillDate(), "");
    }

    /**
     * getDiffDay is recomputed on each comparison. For example, -3 picks index 0 and gives "逾期:3天"
     * through Math.abs, and 5 picks index 2 and gives "距交租日:5天". The 0 case returns early with the
     * label alone, with no day count appended.
     */
    public KeyValueInfo getBillKv() {
        int index;
        if (getDiffDay() < 0) {
            index = 0;
        } else if (getDiffDay() == 0) {
            return new KeyValueInfo(colorArr[1], errArr[1]);
        } else if (getDiffDay() <= 7) {
            index = 2;
        } else {
            index = 3;
        }
        return new KeyValueInfo(colorArr[index], errArr[index] + Math.abs(getDiffDay()) + "天");
    }

    /**
     * Uses the same thresholds as getBillKv, so the two must change together to keep the index and
     * the label in step.
     */
    public int getKey() {
        int index;
        if (getDiffDay() < 0) {
            index = 0;
        } else if (getDiffDay() == 0) {
            index = 1;
        } else if (getDiffDay() <= 7) {
            index = 2;
        } else {
            index = 3;
        }
        return index;
    }
}
