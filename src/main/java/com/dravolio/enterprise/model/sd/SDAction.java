/*
 * Describes one action a smart device offers, tied to a room, a custom device, a brand and a
 * gateway code, with a display name and an action value; every field except name has a setter, so
 * an action can be filled in by hand.
 */
package com.dravolio.enterprise.model.sd;

import java.io.Serializable;

/**
 * 智能设备可执行的操作（开锁、删除 ...），value 为发给服务端的动作
 */
public class SDAction implements Serializable {

    private int id;
    private int roomId;
    private int customDeviceId;
    private int brandId;
    private int gateway;
    /**
     * name has only a getter, so a hand-built action keeps it null.
     */
    private String name;
    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getCustomDeviceId() {
        return customDeviceId;
    }

    public void setCustomDeviceId(int customDeviceId) {
        this.customDeviceId = customDeviceId;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public int getGateway() {
        return gateway;
    }

    public void setGateway(int gateway) {
        this.gateway = gateway;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
