/*
 * Holds dashboard totals parsed from one JSON object by Gson: money received and receivable for
 * the month, plus counts of bills, overdue bills, check-ins, reservations, unread messages, rooms
 * and leases. Gson matches JSON keys to field names, so each accessor returns the parsed value or
 * its setter's replacement.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

/**
 * Any field whose key is missing from the JSON stays at 0, so a zero count cannot be told apart
 * from an absent one.
 */
public class MainStatisticsBean extends BaseBean {

    /**
     * Creates a new Gson on each call; malformed JSON throws, and a null string returns null.
     */
    public static MainStatisticsBean objectFromData(String str) {
        return new Gson().fromJson(str, MainStatisticsBean.class);
    }

    /**
     * monthReceived : 15800
     * monthReceivable : 54400
     * sevenDayBillCount : 15
     * overdueBillCount : 88
     * todayCheckinCount : 0
     * overdueReserveCount : 8
     * unreadMsgCount : 8
     * roomCount : 249
     * leaseCount : 13
     */

    private double monthReceived;
    /**
     * The money totals are doubles while the counts below are ints.
     */
    private double monthReceivable;
    private int sevenDayBillCount;
    private int overdueBillCount;
    private int todayCheckinCount;
    private int overdueReserveCount;
    private int unreadMsgCount;
    private int roomCount;
    private int leaseCount;

    public double getMonthReceived() {
        return monthReceived;
    }

    public void setMonthReceived(double monthReceived) {
        this.monthReceived = monthReceived;
    }

    public double getMonthReceivable() {
        return monthReceivable;
    }

    public void setMonthReceivable(double monthReceivable) {
        this.monthReceivable = monthReceivable;
    }

    public int getSevenDayBillCount() {
        return sevenDayBillCount;
    }

    public void setSevenDayBillCount(int sevenDayBillCount) {
        this.sevenDayBillCount = sevenDayBillCount;
    }

    public int getOverdueBillCount() {
        return overdueBillCount;
    }

    public void setOverdueBillCount(int overdueBillCount) {
        this.overdueBillCount = overdueBillCount;
    }

    public int getTodayCheckinCount() {
        return todayCheckinCount;
    }

    public void setTodayCheckinCount(int todayCheckinCount) {
        this.todayCheckinCount = todayCheckinCount;
    }

    public int getOverdueReserveCount() {
        return overdueReserveCount;
    }

    public void setOverdueReserveCount(int overdueReserveCount) {
        this.overdueReserveCount = overdueReserveCount;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    public int getRoomCount() {
        return roomCount;
    }

    public void setRoomCount(int roomCount) {
        this.roomCount = roomCount;
    }

    public int getLeaseCount() {
        return leaseCount;
    }

    public void setLeaseCount(int leaseCount) {
        this.leaseCount = leaseCount;
    }
}
