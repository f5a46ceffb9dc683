/*
 * Holds one room record (its ids, layout, floor, tenant, status codes, amounts and a nested
 * statistics object) as a plain data bean. objectFromData fills every field from JSON through
 * Gson, matching keys to field names. The getters and setters only read and write the fields. The
 * one method with logic, contractOther, combines hasOwner and leaseId to tell whether the room is
 * held under a lease other than a given one.
 */
package com.dravolio.enterprise.model;

import com.dravolio.enterprise.model.house.GetHouseStatistics;
import com.google.gson.Gson;

/**
 * @describe：房源
 */

public class RoomInfo extends BaseBean {


    /**
     * Id of the containing house, kept beside roomId so a room can be placed without a lookup.
     */
    private int houseId;


    /**
     * Room identifier, set from JSON or by setRoomId; nothing here checks it for uniqueness or a
     * positive value.
     */
    private int roomId;
    private String roomName;
    private int layoutId;
    private int bedroom;
    private int livingroom;
    private int toilets;
    private String layoutName;
    private int floor;
    private String floorName;
    private int customerId;
    private String customerName;
    private int rentalStatus;
    private int reserveStatus;//预定状态  0  //0未预订 ,1待入住（1预定小于等于系统时间），2到期未入住,
    private int leaseStatus;
    private int billStatus;
    private int wxBind;
    /**
     * Area is a double, so values such as 12.5 keep their fraction, unlike the int layout counts
     * above.
     */
    private double area;

    private double beginAmount;//初始欠费
    private int hasBill;//是否生成了账单

    private String houseName;
    private int manageType;//和管理方式
    private int uncollectedBill;//未收款账单
    /**
     * Lease the room is currently tied to; contractOther compares it with a caller's lease id.
     */
    private int leaseId;


    /**
     * contractOther treats any value above 0 as occupied, so 1, 2 or larger all count the same and
     * 0 or a negative value counts as free.
     */
    private int hasOwner;//有租約或者未租約


    /**
     * Whole days as an int, taken as delivered; nothing here derives it from dates.
     */
    private int idleDays;
    private int remodelStatus;
    private int dirtyStatus;
    private int noRenewStatus;//到期未续租：1已过期，2一月内过期 ，3三月内过期'

    private int noCheckinStatus;//1 未报备 0 已报备
    /**
     * Kept as raw strings, never parsed here, so any format the JSON carries passes through
     * unchanged and a missing key leaves null.
     */
    private String noCheckinBeginDate;
    private String noCheckinEndDate;


    /**
     * A double, like beginAmount, so amounts such as 1500.5 keep their fraction; no rounding
     * happens in this class.
     */
    private double rent;//租金


    /**
     * Builds a new Gson on each call and maps JSON keys to fields by exact name; a key absent from
     * the input leaves that field at 0 or null, since no field here has an initializer.
     */
    public static RoomInfo objectFromData(String str) {

        return new Gson().fromJson(str, RoomInfo.class);
    }

    /**
     * Nested object filled by Gson from a JSON object under the same key; it stays null when that
     * key is absent, so callers of getHouseStatisticsBean must allow for null.
     */
    private GetHouseStatistics houseStatisticsBean;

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

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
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

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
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

    public int getLeaseStatus() {
        return leaseStatus;
    }

    public void setLeaseStatus(int leaseStatus) {
        this.leaseStatus = leaseStatus;
    }

    public int getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(int billStatus) {
        this.billStatus = billStatus;
    }

    public int getWxBind() {
        return wxBind;
    }

    public void setWxBind(int wxBind) {
        this.wxBind = wxBind;
    }

    public GetHouseStatistics getHouseStatisticsBean() {
        return houseStatisticsBean;
    }

    public void setHouseStatisticsBean(GetHouseStatistics houseStatisticsBean) {
        this.houseStatisticsBean = houseStatisticsBean;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public int getManageType() {
        return manageType;
    }

    public void setManageType(int manageType) {
        this.manageType = manageType;
    }

    public int getUncollectedBill() {
        return uncollectedBill;
    }

    public void setUncollectedBill(int uncollectedBill) {
        this.uncollectedBill = uncollectedBill;
    }

    public int getHasOwner() {
        return hasOwner;
    }

    public void setHasOwner(int hasOwner) {
        this.hasOwner = hasOwner;
    }

    public int getLeaseId() {
        return leaseId;
    }

    public void setLeaseId(int leaseId) {
        this.leaseId = leaseId;
    }

    public double getArea() {
        return area;
    }

    public void setArea(double area) {
        this.area = area;
    }

    /**
     * True only when hasOwner is above 0 and the room's lease differs from the argument. With
     * hasOwner 1 and leaseId 7, an argument of 7 gives false (the room is under the caller's own
     * lease) and an argument of 3 gives true. With hasOwner 0 the result is false whatever leaseId
     * holds. The id is read through getLeaseId, so a subclass overriding it changes this result.
     */
    public boolean contractOther(int leaseId){//签约其他租客
        //如果是所有房源 剔除正在租约中的那条
        return hasOwner>0&&getLeaseId()!=leaseId;
    }

    public int getIdleDays() {
        return idleDays;
    }

    public void setIdleDays(int idleDays) {
        this.idleDays = idleDays;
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

    public String getNoCheckinBeginDate() {
        return noCheckinBeginDate;
    }

    public void setNoCheckinBeginDate(String noCheckinBeginDate) {
        this.noCheckinBeginDate = noCheckinBeginDate;
    }

    public String getNoCheckinEndDate() {
        return noCheckinEndDate;
    }

    public void setNoCheckinEndDate(String noCheckinEndDate) {
        this.noCheckinEndDate = noCheckinEndDate;
    }

    public double getRent() {
        return rent;
    }

    public void setRent(double rent) {
        this.rent = rent;
    }

    public double getBeginAmount() {
        return beginAmount;
    }

    public void setBeginAmount(double beginAmount) {
        this.beginAmount = beginAmount;
    }

    public int getHasBill() {
        return hasBill;
    }

    public void setHasBill(int hasBill) {
        this.hasBill = hasBill;
    }
}
