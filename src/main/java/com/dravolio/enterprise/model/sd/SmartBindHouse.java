/*
 * Holds one node of a house tree read from JSON by Gson, where one type serves for a house, its
 * rooms and their devices. rooms and deviceList each hold further SmartBindHouse objects, so a
 * house lists rooms and a room lists devices. objectFromData builds the whole tree in one call,
 * matching JSON keys to field names. getRooms and getDevices let code walk the tree without null
 * checks.
 */
package com.dravolio.enterprise.model.sd;

import com.dravolio.enterprise.model.BaseBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 显示房间信息的bean
 */
public class SmartBindHouse extends BaseBean {

    /**
     * Numeric fields missing from the JSON stay 0, since Gson leaves primitive ints at their
     * default.
     */
    private int houseId;
    private String houseName;
    private int roomId;
    private String roomName;
    private String deviceUuid;
    private String deviceTitle;
    private String deviceType;
    private int bindDeviceCount;
    private int canMeter;
    private List<SmartBindHouse> rooms;
    /**
     * Gson fills this field from the JSON key "deviceList", even though its accessors are named
     * getDevices and setDevices.
     */
    private List<SmartBindHouse> deviceList;
    private List<SDAction> actions;
    private int customDeviceId;

    /**
     * A null or empty string gives null, and malformed JSON throws JsonSyntaxException.
     */
    public static SmartBindHouse objectFromData(String str) {

        Gson gson=new Gson();
        return (SmartBindHouse)gson.fromJson(str, SmartBindHouse.class);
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

    /**
     * A missing list yields a fresh empty ArrayList that is not stored, so items added to it are
     * lost; attach a list through setDevices instead.
     */
    public List<SmartBindHouse> getDevices() {
        return deviceList == null?new ArrayList<SmartBindHouse>():deviceList;
    }

    public void setDevices(List<SmartBindHouse> devices) {
        this.deviceList = devices;
    }

    public int getBindDeviceCount() {
        return bindDeviceCount;
    }

    public void setBindDeviceCount(int bindDeviceCount) {
        this.bindDeviceCount = bindDeviceCount;
    }

    public int getCanMeter() {
        return canMeter;
    }

    public void setCanMeter(int canMeter) {
        this.canMeter = canMeter;
    }

    /**
     * Works like getDevices: a null list comes back as a new empty list that is not stored.
     */
    public List<SmartBindHouse> getRooms() {
        return rooms == null?new ArrayList<SmartBindHouse>():rooms;
    }

    public void setRooms(List<SmartBindHouse> rooms) {
        this.rooms = rooms;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public String getDeviceTitle() {
        return deviceTitle;
    }

    public void setDeviceTitle(String deviceTitle) {
        this.deviceTitle = deviceTitle;
    }

    public int getCustomDeviceId() {
        return customDeviceId;
    }

    public void setCustomDeviceId(int customDeviceId) {
        this.customDeviceId = customDeviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Unlike getRooms and getDevices, this may return null when the JSON had no actions.
     */
    public List<SDAction> getActions() {
        return actions;
    }

    public void setActions(List<SDAction> actions) {
        this.actions = actions;
    }
}
