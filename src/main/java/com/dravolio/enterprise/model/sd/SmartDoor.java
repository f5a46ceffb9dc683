/*
 * Describes one lock password, or one unlock record, in a single serializable class. The password
 * fields pwd, status, state, gateway, begin and end have setters. actions and the record fields
 * source_name, lock_time, eventDesc and sourceDesc are read-only. isTime tells a time-limited
 * entry from a permanent one by the length of end alone.
 */
package com.dravolio.enterprise.model.sd;

import java.io.Serializable;
import java.util.List;

/**
 * 门锁密码（或开锁记录）；永久密码 begin、end 为“-”
 */
public class SmartDoor implements Serializable {

    private int id;
    private int brandId;
    private int roomId;
    private String name;
    private String pwd;
    private String status;    // 永久密码 / 时效密码
    private String state;    // 生效中、已过期 ...
    private int gateway;    // 1 蓝牙，2 WiFi
    private String begin;
    private String end;
    /**
     * No setter and no initializer, so callers must handle a null list.
     */
    private List<SDAction> actions;
    private String source_name;
    private String lock_time;
    private String eventDesc;
    private String sourceDesc;

    /**
     * 有效期至 end（"yyyy-MM-dd HH:mm"）的密码为时效密码。
     */
    public boolean isTime() {
        // Checks length only, not the date itself. The pattern yyyy-MM-dd HH:mm is 16 characters,
        // so a full date-time passes. A permanent password's single dash, a 10-character date-only
        // value, or null all return false.
        return end != null && end.length() >= 16;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getGateway() {
        return gateway;
    }

    public void setGateway(int gateway) {
        this.gateway = gateway;
    }

    public String getBegin() {
        return begin;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public List<SDAction> getActions() {
        return actions;
    }

    public String getSource_name() {
        return source_name;
    }

    public String getLock_time() {
        return lock_time;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public String getSourceDesc() {
        return sourceDesc;
    }
}
