/*
 * Holds one house's room and area statistics, read from JSON by Gson through objectFromData. The
 * display figures currCount and areaCount are copied from the stored counts and areas by
 * setCurrCount, setNewCurrCount or setNewCurrArea. They are copies, not live values, so the
 * setters must run after the counts and areas they read have been filled.
 */
package com.dravolio.enterprise.model.house;

import com.dravolio.enterprise.model.BaseBean;
import com.google.gson.Gson;

/**
 * 房屋统计
 */

public class GetHouseStatistics extends BaseBean {
    /**
     * "houseId": 1,
     * "houseName": "房源名称",
     * "manageType": 1,
     * "roomCount": 100,
     * "areaCount": 300,
     * "idleRoomCount": 200,
     * "rentalRoomCount": 200
     */
    private int currCount;

    /**
     * Read through getArea rather than a matching getter. It is written by setCurrCount and
     * setNewCurrArea from the idle and rental areas.
     */
    private double areaCount;

    private int houseId;

    private String houseName;

    private int manageType;

    private int roomCount;

    private int idleRoomCount;

    private int rentalRoomCount;

    private double idleRoomArea;

    private double rentalRoomArea;

    /**
     * Gson fills fields by matching JSON key names. A key the JSON lacks leaves the field at 0,
     * 0.0 or null.
     */
    public static GetHouseStatistics objectFromData(String str) {

        return new Gson().fromJson(str, GetHouseStatistics.class);
    }

    public int getHouseId() {
        return houseId;
    }

    public void setHouseId(int houseId) {
        this.houseId = houseId;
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

    public int getRoomCount() {
        return roomCount;
    }

    public void setRoomCount(int roomCount) {
        this.roomCount = roomCount;
    }

    public int getIdleRoomCount() {
        return idleRoomCount;
    }

    public void setIdleRoomCount(int idleRoomCount) {
        this.idleRoomCount = idleRoomCount;
    }

    public int getRentalRoomCount() {
        return rentalRoomCount;
    }

    public void setRentalRoomCount(int rentalRoomCount) {
        this.rentalRoomCount = rentalRoomCount;
    }

    public double getIdleRoomArea() {
        return idleRoomArea;
    }

    public void setIdleRoomArea(double idleRoomArea) {
        this.idleRoomArea = idleRoomArea;
    }

    public double getRentalRoomArea() {
        return rentalRoomArea;
    }

    public void setRentalRoomArea(double rentalRoomArea) {
        this.rentalRoomArea = rentalRoomArea;
    }

    public int getCurrCount() {
        return currCount;
    }

    public double getArea() {
        return areaCount;
    }

    /**
     * The type picks which count and area to show. 0 gives all rooms and the idle plus rental
     * area, 1 gives idle only, and 2 gives rented only. For example, type 1 with idleRoomCount 200
     * and idleRoomArea 50.0 sets currCount 200 and areaCount 50.0. Any other type leaves both
     * fields unchanged.
     */
    public void setCurrCount(int type) {
        switch (type) {
            case 0:
                currCount = roomCount;
                areaCount = idleRoomArea + rentalRoomArea;
                break;
            case 1:
                currCount = idleRoomCount;
                areaCount = idleRoomArea;
                break;
            case 2:
                currCount = rentalRoomCount;
                areaCount = rentalRoomArea;
                break;
        }
    }

    /**
     * Overrides the shown count directly and leaves areaCount untouched.
     */
    public void setNewCurrCount(int count) {
        currCount = count;
    }

    /**
     * Resets the shown area to the idle plus rental total without changing currCount.
     */
    public void setNewCurrArea() {
        areaCount = idleRoomArea + rentalRoomArea;
    }
}
