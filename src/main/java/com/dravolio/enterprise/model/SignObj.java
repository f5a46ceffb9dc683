/*
 * Models a signing target that can nest. A group node holds child SignObj entries in rooms, while
 * a leaf carries the house, room, customer, owner flag and lease id. Every field has a getter and
 * a setter.
 */
package com.dravolio.enterprise.model;

import java.util.List;

/**
 * 电子合同签约对象：公寓分组（rooms）或租客/业主
 */
public class SignObj extends BaseBean {

    private String houseName;
    private String roomName;
    private String customerName;
    /**
     * A boxed Integer, so unlike leaseId it can be null, for example on a group node where it was
     * never set.
     */
    private Integer isOwner;    // 0 租客，1 业主
    private int leaseId;
    private List<SignObj> rooms;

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

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public Integer getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(Integer isOwner) {
        this.isOwner = isOwner;
    }

    public int getLeaseId() {
        return leaseId;
    }

    public void setLeaseId(int leaseId) {
        this.leaseId = leaseId;
    }

    public List<SignObj> getRooms() {
        return rooms;
    }

    public void setRooms(List<SignObj> rooms) {
        this.rooms = rooms;
    }
}
