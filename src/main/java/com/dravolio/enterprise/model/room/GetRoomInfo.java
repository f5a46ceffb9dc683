/*
 * Holds one room's details parsed from a JSON string by Gson, and turns selected fields into
 * ordered label-to-value maps for display. objectFromData builds the instance. getRoomBase then
 * reads the house name, floorName, the three name parts, layoutName and area. getRoomRent reads
 * the rent, deposit and cycle counts. Both label rows with resource strings and format numbers
 * through StringUtils.double2Str. The other members are plain accessors, except the two no-checkin
 * date getters, which turn null into an empty string. Nothing is cached, so each map call reflects
 * the field values at that moment.
 */
package com.dravolio.enterprise.model.room;

import android.text.TextUtils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.model.BaseBean;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.model.RoomEquipment;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.List;

public class GetRoomInfo extends BaseBean{

    private int houseId;
    private int roomId;
    private String houseName;
    private String roomName;
    private int managerType;
    private String prefixed;
    private String suffix;
    private int layoutId;
    private int bedroom;
    private int livingroom;
    private int toilets;
    private int floor;
    private String floorName;
    private String layoutName;
    /**
     * Square measure shown by both getAreaStr and getRoomBase, each followed by the text of
     * R.string.text_room_area_unit but formatted differently.
     */
    private double area;
    /**
     * Per-unit rent: getRoomRent shows it as a row value and, when it is above 1, multiplies it by
     * rentNum for the per-period total placed in that row's label.
     */
    private double rent;
    private double deposit;
    /**
     * depositNum and rentNum go with settlementUnit into RoomUtils.getRentCycle to build the
     * rent-period text in getRoomRent; rentNum is also the multiplier for the per-period total.
     */
    private int depositNum;
    private int rentNum;
    /**
     * settlementUnit picks both the period text and, through RoomUtils.getRentCycleUnit, the label
     * in front of the rent row.
     */
    private int settlementUnit;
    private int settlementCycle;
    private int consolidateBill;

    //租金收取字段
    private int costSettlementCycle;
    private int costSettlementUnit;
    private int costBillBeginDay;
    private int costBillAdvanceDays;
    private int costDelayMonth;
    private int costFixedMonth;
    private int costFixedDay;
    private int costRentDayType;

    private int ownerLeaseId;   //是否有业主租约

    /**
     * 待入账单据条数
     */
    private int toAccountBillCount;
    private int rentalStatus;
    private int reserveStatus;
    private int elevator;
    /**
     * These lists and the nested lease stay null when the JSON omits them; Gson does not replace a
     * missing list with an empty one.
     */
    private List<ImageInfo> images;
    private List<RoomEquipment> equipments;
    private List<FeeInfo> fees;
    private LeaseInfo lease;
    private String customerName;
    private int wxBind;
    private String remark;
    private int remodelStatus;  //装修状态（0：无 1：装修中）
    private int dirtyStatus;    //清洁状态（0：无 1：弄脏）
    private int noRenewStatus;      //不续约状态（0：无 1：不续约）;
    private int noCheckinStatus;      //不招租状态（0：无 1：不招租）;
    /**
     * The raw field may be null or empty; the getters below hand back an empty string in both
     * cases.
     */
    private String noCheckinBeginDate;  //不招租开始时间
    private String noCheckinEndDate;      //不招租结束时间

    private int ydLock;


    /**
     * Returns null for null or empty input and throws JsonSyntaxException on malformed JSON;
     * fields absent from the JSON keep 0 or null.
     */
    public static GetRoomInfo objectFromData(String str) {

        return new Gson().fromJson(str, GetRoomInfo.class);
    }

    public int getHouseId() {
        return houseId;
    }

    public void setHouseId(int houseId) {
        this.houseId = houseId;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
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

    public int getManagerType() {
        return managerType;
    }

    public void setManagerType(int managerType) {
        this.managerType = managerType;
    }

    public String getPrefixed() {
        return prefixed;
    }

    public void setPrefixed(String prefixed) {
        this.prefixed = prefixed;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getBedroom() {
        return bedroom;
    }

    public void setBedroom(int bedroom) {
        this.bedroom = bedroom;
    }

    public int getLivingroom() {
        return livingroom;
    }

    public void setLivingroom(int livingroom) {
        this.livingroom = livingroom;
    }

    public int getToilets() {
        return toilets;
    }

    public void setToilets(int toilets) {
        this.toilets = toilets;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public double getArea() {
        return area;
    }

    /**
     * Uses Java's default double text, so an area of 35 comes out as 35.0 followed by the unit
     * text, unlike getRoomBase, which passes area through StringUtils.double2Str first.
     */
    public String getAreaStr(){
        return area+CommonUtils.getString(R.string.text_room_area_unit);
    }

    public void setArea(double area) {
        this.area = area;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public int getFloor() {
        return floor;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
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

    public int getSettlementUnit() {
        return settlementUnit;
    }

    public void setSettlementUnit(int settlementUnit) {
        this.settlementUnit = settlementUnit;
    }

    public int getRentalStatus() {
        return rentalStatus;
    }

    public void setRentalStatus(int rentalStatus) {
        this.rentalStatus = rentalStatus;
    }

    public int getReserveStatus() {
        return reserveStatus;
    }

    public void setReserveStatus(int reserveStatus) {
        this.reserveStatus = reserveStatus;
    }

    public int getElevator() {
        return elevator;
    }

    public void setElevator(int elevator) {
        this.elevator = elevator;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    public void setImages(List<ImageInfo> images) {
        this.images = images;
    }

    public int getSettlementCycle() {
        return settlementCycle;
    }

    public void setSettlementCycle(int settlementCycle) {
        this.settlementCycle = settlementCycle;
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

    public int getCostDelayMonth() {
        return costDelayMonth;
    }

    public void setCostDelayMonth(int costDelayMonth) {
        this.costDelayMonth = costDelayMonth;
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

    public int getCostRentDayType() {
        return costRentDayType;
    }

    public void setCostRentDayType(int costRentDayType) {
        this.costRentDayType = costRentDayType;
    }

    public int getOwnerLeaseId() {
        return ownerLeaseId;
    }

    public void setOwnerLeaseId(int ownerLeaseId) {
        this.ownerLeaseId = ownerLeaseId;
    }

    public int getToAccountBillCount() {
        return toAccountBillCount;
    }

    public void setToAccountBillCount(int toAccountBillCount) {
        this.toAccountBillCount = toAccountBillCount;
    }



    public List<RoomEquipment> getEquipments() {
        return equipments;
    }

    public void setEquipments(List<RoomEquipment> equipments) {
        this.equipments = equipments;
    }

    public List<FeeInfo> getFees() {
        return fees;
    }

    public void setFees(List<FeeInfo> fees) {
        this.fees = fees;
    }

    public LeaseInfo getLease() {
        return lease;
    }

    public void setLease(LeaseInfo lease) {
        this.lease = lease;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public int getWxBind() {
        return wxBind;
    }

    public void setWxBind(int wxBind) {
        this.wxBind = wxBind;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    /**
     * Builds the basic-info rows in display order. LinkedHashMap keeps insertion order, and
     * putting a key that is already present replaces its value without moving its position.
     */
    public LinkedHashMap<String,String> getRoomBase(){
        LinkedHashMap<String,String> map=new LinkedHashMap<>();
        map.put(CommonUtils.getString(R.string.text_owner_house),houseName);
        // This label is a literal rather than a resource string, and its value is floorName, not
        // the numeric floor field.
        map.put("类型",floorName);
        // Java concatenation writes a null part as the text null, so prefixed, roomName and suffix
        // need to be non-null here. For example, A, 101 and B give A101B.
        map.put(CommonUtils.getString(R.string.text_room_name),prefixed+roomName+suffix);
        map.put(CommonUtils.getString(R.string.text_room_type),layoutName);
        map.put(CommonUtils.getString(R.string.text_room_area),StringUtils.double2Str(area)+CommonUtils.getString(R.string.text_room_area_unit));
        return map;
    }
    /**
     * Builds three rows in order: the rent-period text, the per-unit rent under a label naming the
     * settlement unit, and the deposit.
     */
    public LinkedHashMap<String,String> getRoomRent(){
        LinkedHashMap<String,String> map=new LinkedHashMap<>();
        map.put(CommonUtils.getString(R.string.text_rent_periods),RoomUtils.getRentCycle(depositNum,rentNum,settlementUnit));
        // Example: rent 1500 and rentNum 3 give a key of the unit label plus the bracketed
        // per-period note holding double2Str(4500), with double2Str(1500) as the value. With rent
        // 1 or less, including the default 0, the bracket is left off and the key is the unit
        // label alone.
        map.put(RoomUtils.getRentCycleUnit(settlementUnit)+(rent>1?"(每期租金"+StringUtils.double2Str(rent*rentNum)+")":""),StringUtils.double2Str(rent));
        // Shows the deposit amount itself; depositNum only affects the period text in the first
        // row.
        map.put(CommonUtils.getString(R.string.text_pledge_house),StringUtils.double2Str(deposit));
        return map;
    }

    public int getRemodelStatus() {
        return remodelStatus;
    }

    public void setRemodelStatus(int remodelStatus) {
        this.remodelStatus = remodelStatus;
    }

    public int getDirtyStatus() {
        return dirtyStatus;
    }

    public void setDirtyStatus(int dirtyStatus) {
        this.dirtyStatus = dirtyStatus;
    }

    public int getNoRenewStatus() {
        return noRenewStatus;
    }

    public void setNoRenewStatus(int noRenewStatus) {
        this.noRenewStatus = noRenewStatus;
    }

    public int getNoCheckinStatus() {
        return noCheckinStatus;
    }

    public void setNoCheckinStatus(int noCheckinStatus) {
        this.noCheckinStatus = noCheckinStatus;
    }

    /**
     * TextUtils.isEmpty is true for both null and a zero-length string, so this never returns
     * null.
     */
    public String getNoCheckinBeginDate() {
        return TextUtils.isEmpty(noCheckinBeginDate)?"":noCheckinBeginDate;
    }

    public void setNoCheckinBeginDate(String noCheckinBeginDate) {
        this.noCheckinBeginDate = noCheckinBeginDate;
    }

    /**
     * Same null-to-empty rule as the begin date.
     */
    public String getNoCheckinEndDate() {
        return TextUtils.isEmpty(noCheckinEndDate)?"":noCheckinEndDate;
    }

    public void setNoCheckinEndDate(String noCheckinEndDate) {
        this.noCheckinEndDate = noCheckinEndDate;
    }

    public int getYdLock() {
        return ydLock;
    }

    public void setYdLock(int ydLock) {
        this.ydLock = ydLock;
    }
}
