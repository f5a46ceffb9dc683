/*
 * Represents a house that may be tied to one device and a room, either read from JSON by
 * objectFromData or built in code. The two-argument constructor fills only the device fields and
 * leaves the house and room data for later setters. Gson sets the fields directly after creating
 * the object.
 */
package com.dravolio.enterprise.model.sd;

import com.dravolio.enterprise.model.BaseBean;
import com.google.gson.Gson;

public class SmartHouse extends BaseBean {

    private String houseUuid;
    private String houseTitle;
    /**
     * Stored as an int rather than a boolean; it is 0 when the JSON omits it.
     */
    private int selected;
    private String deviceUuid;
    private String deviceTitle;
    private int houseId;
    private int roomId;
    private String houseName;
    private String roomName;
    /**
     * Room ids arrive as strings in a JSON array. getBindRoomIds returns this same array, so
     * writing to its elements changes this house.
     */
    private String[] bindRoomIds;

    /**
     * Removing this constructor would also remove new SmartHouse() for callers, because the
     * declared two-argument constructor suppresses the implicit one.
     */
    public SmartHouse() {
    }

    public SmartHouse(String deviceUuid, String deviceTitle) {
        this.deviceUuid = deviceUuid;
        this.deviceTitle = deviceTitle;
    }

    public String getHouseUuid() {
        return houseUuid;
    }

    public void setHouseUuid(String houseUuid) {
        this.houseUuid = houseUuid;
    }

    public String getHouseTitle() {
        return houseTitle;
    }

    public void setHouseTitle(String houseTitle) {
        this.houseTitle = houseTitle;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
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

    public String[] getBindRoomIds() {
        return bindRoomIds;
    }

    public void setBindRoomIds(String[] bindRoomIds) {
        this.bindRoomIds = bindRoomIds;
    }

    public static SmartHouse objectFromData(String str) {
        return new Gson().fromJson(str, SmartHouse.class);
    }

}
