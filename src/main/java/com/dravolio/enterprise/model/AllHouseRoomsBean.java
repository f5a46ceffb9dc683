/*
 * Apartment with its rooms, mapped by Gson for the bill filter. Fields are matched to JSON keys by
 * name, so renaming one leaves it at its default without any error.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * 公寓及其房间（账单筛选用）
 */
public class AllHouseRoomsBean {

    private int houseId;
    private String houseName;
    /**
     * Null when the JSON has no rooms key, since nothing initialises the list.
     */
    private List<RoomsBean> rooms;

    public static AllHouseRoomsBean objectFromData(String str) {
        return new Gson().fromJson(str, AllHouseRoomsBean.class);
    }

    public int getHouseId() {
        return houseId;
    }

    public String getHouseName() {
        return houseName;
    }

    public List<RoomsBean> getRooms() {
        return rooms;
    }

    public static class RoomsBean {

        private int roomId;
        private String roomName;

        public int getRoomId() {
            return roomId;
        }

        public String getRoomName() {
            return roomName;
        }
    }
}
