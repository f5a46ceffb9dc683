/*
 * One house as parsed by Gson, with room counts, its rooms, owner and lease links, and whole-house
 * and split flags. contractOther combines hasOwner and leaseId to compare this house's lease with
 * a given one.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.util.List;

public class HouseInfo extends BaseBean {

    private int houseId;

    private String houseName;
    /**
     * count, roomCount, idleRoomCount and houseCount are stored as received, and none of them is
     * recalculated from rooms.
     */
    private int count;
    private int manageType;
    private int roomCount;
    private int idleRoomCount;
    /**
     * contractOther treats this as set when it is greater than 0.
     */
    private int hasOwner;
    private int roomId;
    /**
     * Stays null unless the JSON carries it or setRooms is called.
     */
    private List<RoomInfo> rooms;
    private int leaseId;
    private int isWholeHouse;
    private int split;   //1为可以拆分 0为不能拆分
    private int houseCount;


    public static HouseInfo objectFromData(String str) {

        return new Gson().fromJson(str, HouseInfo.class);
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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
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

    public int getHasOwner() {
        return hasOwner;
    }

    public void setHasOwner(int hasOwner) {
        this.hasOwner = hasOwner;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public List<RoomInfo> getRooms() {
        return rooms;
    }

    public int getLeaseId() {
        return leaseId;
    }

    public void setLeaseId(int leaseId) {
        this.leaseId = leaseId;
    }

    public void setRooms(List<RoomInfo> rooms) {
        this.rooms = rooms;
    }

    /**
     * 有转租合同使用该房间
     */
    public boolean contractOther(int leaseId) {
        // True only when hasOwner is positive and the stored lease differs from the argument. With
        // hasOwner 1 and leaseId 5, an argument of 7 gives true and an argument of 5 gives false,
        // while hasOwner 0 gives false for any argument.
        return hasOwner > 0 && getLeaseId() != leaseId;
    }

    public int getSplit() {
        return split;
    }

    public void setSplit(int split) {
        this.split = split;
    }

    public int getIsWholeHouse() {
        return isWholeHouse;
    }

    public void setIsWholeHouse(int isWholeHouse) {
        this.isWholeHouse = isWholeHouse;
    }

    public int getHouseCount() {
        return houseCount;
    }

    public void setHouseCount(int houseCount) {
        this.houseCount = houseCount;
    }
}
