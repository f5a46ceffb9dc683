/*
 * Carries what an electronic contract draft is built from: tenant identity and contact, property
 * location and area, lease dates and settlement terms, rent and deposit amounts, fee items and
 * room equipment. An instance comes from JSON through objectFromData and can then be edited
 * through setters. The two fee helpers read the fees list and sort its items by type code, keeping
 * deposits (type 2) apart from the other listed types. Both helpers return an empty list rather
 * than null when fees is missing.
 */
package com.dravolio.enterprise.model.contract;

import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.RoomEquipment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子合同草稿：租约信息加上合同需要的租客证件、房屋地址、用途等
 */
public class LeaseECDraft {

    /**
     * ecId and the other settable fields can change after parsing. itemId, customerTel, houseName,
     * roomName, fees and equipments have getters only, so within this class only deserialization
     * gives them values.
     */
    private int ecId;
    private int itemId;
    private int customerType;    // 0 个人，1 企业
    private String customerName;
    private String customerTel;
    private String customerIdCode;
    private String houseName;
    private String roomName;
    private String province;
    private String city;
    private String district;
    private String address;
    private double roomArea;
    private String roomUsage;
    private String leaseBeginDate;
    private String leaseEndDate;
    private int settlementCycle;
    private int settlementUnit;
    private int depositNum;
    private double rent;
    private double deposit;
    private int costHolder;    // 1 承租方承担费用
    private String remark;
    /**
     * Null when the JSON has no fees key; getFees returns it unchanged, while the two helpers
     * below guard against null.
     */
    private List<FeeInfo> fees;
    private List<RoomEquipment> equipments;

    /**
     * Gson maps JSON keys onto the field names above, so a renamed field stops being filled;
     * malformed JSON throws JsonSyntaxException and a null string returns null.
     */
    public static LeaseECDraft objectFromData(String str) {
        return new Gson().fromJson(str, LeaseECDraft.class);
    }

    //押金
    public List<FeeInfo> getDepositFees() {
        // A fresh empty list is returned for null fees, so callers can iterate without a check;
        // otherwise only items of type code 2 are kept.
        if (fees == null) return new ArrayList<>();
        return RoomUtils.getFeeItemsByType(fees, 2);
    }

    //押金以外的费用
    public List<FeeInfo> getOtherFees() {
        if (fees == null) return new ArrayList<>();
        // Result order is type 1 items, then type 0, then type 3, so fees typed 0, 2, 1 come out
        // as the type-1 item then the type-0 item, with the deposit dropped. The list from this
        // first call is extended in place by addAll, so it must be mutable.
        List<FeeInfo> list = RoomUtils.getFeeItemsByType(fees, 1);
        list.addAll(RoomUtils.getFeeItemsByType(fees, 0));
        list.addAll(RoomUtils.getFeeItemsByType(fees, 3));
        return list;
    }

    public int getEcId() {
        return ecId;
    }

    public void setEcId(int ecId) {
        this.ecId = ecId;
    }

    public int getItemId() {
        return itemId;
    }

    public int getCustomerType() {
        return customerType;
    }

    public void setCustomerType(int customerType) {
        this.customerType = customerType;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public String getCustomerIdCode() {
        return customerIdCode;
    }

    public void setCustomerIdCode(String customerIdCode) {
        this.customerIdCode = customerIdCode;
    }

    public String getHouseName() {
        return houseName;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getRoomArea() {
        return roomArea;
    }

    public void setRoomArea(double roomArea) {
        this.roomArea = roomArea;
    }

    public String getRoomUsage() {
        return roomUsage;
    }

    public void setRoomUsage(String roomUsage) {
        this.roomUsage = roomUsage;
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

    public int getDepositNum() {
        return depositNum;
    }

    public void setDepositNum(int depositNum) {
        this.depositNum = depositNum;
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

    public int getCostHolder() {
        return costHolder;
    }

    public void setCostHolder(int costHolder) {
        this.costHolder = costHolder;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<FeeInfo> getFees() {
        return fees;
    }

    public List<RoomEquipment> getEquipments() {
        return equipments;
    }
}
