/*
 * Holds one repair record's apartment, room, description, date string and total cost, all
 * read-only and set only by parsed data.
 */
package com.dravolio.enterprise.model;

/**
 * 维修记录
 */
public class RepairLog {

    private String houseName;
    private String roomName;
    private String content;
    private String repairDate;
    private double totalMoney;

    public String getHouseName() {
        return houseName;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getContent() {
        return content;
    }

    public String getRepairDate() {
        return repairDate;
    }

    public double getTotalMoney() {
        return totalMoney;
    }
}
