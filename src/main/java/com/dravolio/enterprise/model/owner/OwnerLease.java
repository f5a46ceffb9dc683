/*
 * Holds one owner lease as parsed from JSON: the owner's name, phone and ID photo URLs, attached
 * PDFs, the rooms covered, lease dates, rent and deposit terms, billing schedule, rent changes,
 * cycle plans and fees, bill progress, reminder settings and the payee account. objectFromData
 * builds it with Gson, and most fields can then be edited through setters. Photos are kept as a
 * plain URL array. getImagesByIcons and getIconByImages convert between that array and ImageInfo
 * lists in both directions.
 */
package com.dravolio.enterprise.model.owner;

import com.dravolio.enterprise.model.BaseBean;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.FileInfo;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.model.RentChange;
import com.dravolio.enterprise.model.RoomInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 业主（包租）租约：业主信息、签约房间、租期租金、账期计划、收款账户及提醒
 */
public class OwnerLease extends BaseBean {

    /**
     * id and ownerId have getters only, so within this class only deserialization fills them; a
     * lease built with the no-arg constructor keeps both at 0.
     */
    private int id;
    private int ownerId;
    private String name;
    private String phone;
    /**
     * Unlike the lists below, icon starts null and is never replaced with an empty array here, so
     * readers of getIcon must expect null.
     */
    private String[] icon;    // 业主证件照片地址
    /**
     * Lists start empty. Gson calls the no-arg constructor, so a key missing from the JSON leaves
     * the empty list in place. An explicit JSON null, or a setter given null, still leaves the
     * field null.
     */
    private List<FileInfo> pdf = new ArrayList<>();
    private List<RoomInfo> rooms = new ArrayList<>();
    private int status;    // 1 已退租
    private String leaseBeginDate;
    private String leaseEndDate;
    private String throwaLeaseDate;
    private int rentNum;
    private int depositNum;
    private int settlementUnit;
    private double rent;
    private double deposit;
    private int billBeginDay;
    private int advanceDays;
    private List<RentChange> rentChange = new ArrayList<>();
    private List<OwnerCyclePlan> cyclePlan = new ArrayList<>();
    private List<FeeInfo> leaseFees = new ArrayList<>();
    private int billPay;    // 已付账单数
    private int billCount;    // 账单总数
    private int isPayed;
    /**
     * Reminder settings: a status, a day count and a time of day split into remindHour and
     * remindMinute, each stored as given with no range check in this class.
     */
    private int remindStatus;
    private int remindDays;
    private int remindHour;
    private int remindMinute;
    /**
     * Payee account: a type code plus accountCode, accountName and accountBank, each set
     * independently.
     */
    private int accountType;
    private String accountCode;
    private String accountName;
    private String accountBank;
    private String remark;

    /**
     * Gson reads JSON keys into the fields by name; a null string returns null and malformed JSON
     * throws JsonSyntaxException.
     */
    public static OwnerLease objectFromData(String str) {
        return new Gson().fromJson(str, OwnerLease.class);
    }

    public String getLeaseDate() {
        // Joins the dates with 至 and no spaces, so begin A and end B give A至B; a null date shows
        // as the text null, because string concatenation writes null that way.
        return leaseBeginDate + "至" + leaseEndDate;
    }

    public List<ImageInfo> getImagesByIcons() {
        // Builds a new list on each call, one ImageInfo per URL in icon order with only the URL
        // set; a null icon gives an empty list rather than null.
        List<ImageInfo> images = new ArrayList<>();
        if (icon != null) {
            for (String url : icon) {
                ImageInfo image = new ImageInfo();
                image.setUrl(url);
                images.add(image);
            }
        }
        return images;
    }

    public String[] getIconByImages(List<ImageInfo> images) {
        // Inverse of getImagesByIcons: the array keeps the list's order and length, so it can go
        // straight to setIcon. It reads only its argument, not this lease, and a null list or null
        // element throws NullPointerException.
        String[] icons = new String[images.size()];
        for (int i = 0; i < images.size(); i++) {
            icons[i] = images.get(i).getUrl();
        }
        return icons;
    }

    public int getId() {
        return id;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String[] getIcon() {
        return icon;
    }

    public void setIcon(String[] icon) {
        this.icon = icon;
    }

    public List<FileInfo> getPdf() {
        return pdf;
    }

    public void setPdf(List<FileInfo> pdf) {
        this.pdf = pdf;
    }

    public List<RoomInfo> getRooms() {
        return rooms;
    }

    public void setRooms(List<RoomInfo> rooms) {
        this.rooms = rooms;
    }

    public int getStatus() {
        return status;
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

    public String getThrowaLeaseDate() {
        return throwaLeaseDate;
    }

    public void setThrowaLeaseDate(String throwaLeaseDate) {
        this.throwaLeaseDate = throwaLeaseDate;
    }

    public int getRentNum() {
        return rentNum;
    }

    public void setRentNum(int rentNum) {
        this.rentNum = rentNum;
    }

    public int getDepositNum() {
        return depositNum;
    }

    public void setDepositNum(int depositNum) {
        this.depositNum = depositNum;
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

    public int getBillBeginDay() {
        return billBeginDay;
    }

    public void setBillBeginDay(int billBeginDay) {
        this.billBeginDay = billBeginDay;
    }

    public int getAdvanceDays() {
        return advanceDays;
    }

    public void setAdvanceDays(int advanceDays) {
        this.advanceDays = advanceDays;
    }

    public List<RentChange> getRentChange() {
        return rentChange;
    }

    public void setRentChange(List<RentChange> rentChange) {
        this.rentChange = rentChange;
    }

    public List<OwnerCyclePlan> getCyclePlan() {
        return cyclePlan;
    }

    public void setCyclePlan(List<OwnerCyclePlan> cyclePlan) {
        this.cyclePlan = cyclePlan;
    }

    public List<FeeInfo> getLeaseFees() {
        return leaseFees;
    }

    public void setLeaseFees(List<FeeInfo> leaseFees) {
        this.leaseFees = leaseFees;
    }

    public int getBillPay() {
        return billPay;
    }

    public void setBillPay(int billPay) {
        this.billPay = billPay;
    }

    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public void setIsPayed(int isPayed) {
        this.isPayed = isPayed;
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

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountBank() {
        return accountBank;
    }

    public void setAccountBank(String accountBank) {
        this.accountBank = accountBank;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
