/*
 * Carries the details of an apartment being added or extended, and is Serializable so the whole
 * object can be handed on as one value. Gson fills it from JSON through objectFromData, while the
 * setters let a form update fields one by one. The three public counters for bulk room creation
 * have no accessors and are read and written directly.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * 新增公寓（或给公寓加楼层、房间）时的公寓信息；minFloor、maxFloor、roomCount 为批量生成房间的设置
 */
public class HouseAddInfo implements Serializable {

    /**
     * Stays 0 until set or parsed, which is also what a JSON object without houseId yields.
     */
    private int houseId;
    private String houseName;
    private int manageType;    // 0 集中式，1 分散式
    private int houseType;
    private String province;
    private String city;
    private String county;
    private String address;
    /**
     * Latitude and longitude are plain doubles defaulting to 0, so an unset position reads as 0, 0
     * rather than as missing.
     */
    private double latitude;
    private double longitude;
    /**
     * Contact and phone are free strings with no format check here.
     */
    private String contact;
    private String phone;
    private String prefixed;    // 房间号前缀
    private String suffix;    // 房间号后缀
    private int onlinePayBankId;
    private int elevator;    // 0 有电梯，1 无电梯
    private int totalFloor;
    private int floor;
    private String floorName;
    /**
     * Only parsing can fill floors, since it has a getter but no setter; it is null when the JSON
     * omits it.
     */
    private List<Integer> floors;
    /**
     * These three are public with no getters or setters, so callers assign them directly. No code
     * here checks that minFloor is at most maxFloor or that roomCount is positive.
     */
    public int minFloor;
    public int maxFloor;
    public int roomCount;

    /**
     * Builds a new Gson per call; a null input yields null and malformed JSON raises a
     * JsonSyntaxException.
     */
    public static HouseAddInfo objectFromData(String str) {
        return new Gson().fromJson(str, HouseAddInfo.class);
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

    public int getHouseType() {
        return houseType;
    }

    public void setHouseType(int houseType) {
        this.houseType = houseType;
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

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public int getOnlinePayBankId() {
        return onlinePayBankId;
    }

    public void setOnlinePayBankId(int onlinePayBankId) {
        this.onlinePayBankId = onlinePayBankId;
    }

    public int getElevator() {
        return elevator;
    }

    public void setElevator(int elevator) {
        this.elevator = elevator;
    }

    public int getTotalFloor() {
        return totalFloor;
    }

    public void setTotalFloor(int totalFloor) {
        this.totalFloor = totalFloor;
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

    public List<Integer> getFloors() {
        return floors;
    }
}
