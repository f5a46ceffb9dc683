/*
 * Parses a JSON object into a manage type and the RoomInfo entries of one apartment; a missing
 * roomList stays null and a missing manageType reads as 0.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * 公寓的房间基本信息
 */
public class HouseRoomsBasicBean {

    private int manageType;
    private List<RoomInfo> roomList;

    public static HouseRoomsBasicBean objectFromData(String str) {
        return new Gson().fromJson(str, HouseRoomsBasicBean.class);
    }

    public int getManageType() {
        return manageType;
    }

    public List<RoomInfo> getRoomList() {
        return roomList;
    }
}
