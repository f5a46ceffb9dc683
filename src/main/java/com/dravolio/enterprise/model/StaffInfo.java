/*
 * Holds one staff member's account details, status, group memberships and assigned houses, and is
 * Serializable so it can be passed on whole. The status field has a getter but no setter, so
 * status comes only from parsed data.
 */
package com.dravolio.enterprise.model;

import java.io.Serializable;
import java.util.List;

/**
 * 员工
 */
public class StaffInfo implements Serializable {

    /**
     * Plain int constants; nothing in this class compares status against them or limits it to
     * these values.
     */
    public static final int STATUS_ALL = -1;        //在职（启用、禁用）
    public static final int STATUS_ONLINE = 1;      //启用
    public static final int STATUS_ENABLE = 2;      //禁用
    public static final int STATUS_OFF_LINE = 3;    //离职
    public static final int STATUS_DEL = 4;         //删除

    private int userId;
    private String realName;
    private String mobileNumber;
    private String password;
    private int status;
    private int isWholeHouse;    // 1 负责全部房产
    /**
     * roomNames is a single read-only string next to the replaceable roomInfo list, and groupName
     * sits likewise beside groupInfo, so nothing here keeps either pair in step.
     */
    private String roomNames;
    private List<String> groupName;
    private List<GroupMember> groupInfo;
    private List<HouseInfo> roomInfo;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getStatus() {
        return status;
    }

    public int getIsWholeHouse() {
        return isWholeHouse;
    }

    public void setIsWholeHouse(int isWholeHouse) {
        this.isWholeHouse = isWholeHouse;
    }

    public String getRoomNames() {
        return roomNames;
    }

    public List<String> getGroupName() {
        return groupName;
    }

    public List<GroupMember> getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(List<GroupMember> groupInfo) {
        this.groupInfo = groupInfo;
    }

    public List<HouseInfo> getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(List<HouseInfo> roomInfo) {
        this.roomInfo = roomInfo;
    }
}
