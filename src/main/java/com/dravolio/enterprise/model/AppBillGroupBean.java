/*
 * Holds five int bill counts (settlement, overdue, today, seven days, beyond seven days), each
 * paired with a double money total. The fields are filled from a JSON object by objectFromData and
 * read through plain getters and setters.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

public class AppBillGroupBean{

    /**
     * settlementCount : 83
     * overdueCount : 2
     * todayCount : 0
     * sevenDayCount : 0
     * greaterSevenCount : 2
     */

    private int settlementCount;
    private int overdueCount;
    private int todayCount;
    private int sevenDayCount;
    private int greaterSevenCount;
    /**
     * Gson matches field names exactly, so these keys must arrive with a lowercase t, as in
     * overduetotalMoney. A key spelled overdueTotalMoney is ignored and the field stays 0. Being
     * doubles, the totals carry binary rounding: 0.1 + 0.2 reads as 0.30000000000000004.
     */
    private double overduetotalMoney;
    private double todaytotalMoney;
    private double sevenDaytotalMoney;
    private double greaterSeventotalMoney;
    private double settlementtotalMoney;

    /**
     * A fresh Gson maps keys to fields by name. Missing keys leave counts and totals at 0, unknown
     * keys are skipped, a null string returns null, and malformed JSON throws JsonSyntaxException.
     */
    public static AppBillGroupBean objectFromData(String str) {

        return new Gson().fromJson(str, AppBillGroupBean.class);
    }

    public int getSettlementCount() {
        return settlementCount;
    }

    public void setSettlementCount(int settlementCount) {
        this.settlementCount = settlementCount;
    }

    public int getOverdueCount() {
        return overdueCount;
    }

    public void setOverdueCount(int overdueCount) {
        this.overdueCount = overdueCount;
    }

    public int getTodayCount() {
        return todayCount;
    }

    public void setTodayCount(int todayCount) {
        this.todayCount = todayCount;
    }

    public int getSevenDayCount() {
        return sevenDayCount;
    }

    public void setSevenDayCount(int sevenDayCount) {
        this.sevenDayCount = sevenDayCount;
    }

    public int getGreaterSevenCount() {
        return greaterSevenCount;
    }

    public void setGreaterSevenCount(int greaterSevenCount) {
        this.greaterSevenCount = greaterSevenCount;
    }

    public double getOverduetotalMoney() {
        return overduetotalMoney;
    }

    public void setOverduetotalMoney(double overduetotalMoney) {
        this.overduetotalMoney = overduetotalMoney;
    }

    public double getTodaytotalMoney() {
        return todaytotalMoney;
    }

    public void setTodaytotalMoney(double todaytotalMoney) {
        this.todaytotalMoney = todaytotalMoney;
    }

    public double getSevenDaytotalMoney() {
        return sevenDaytotalMoney;
    }

    public void setSevenDaytotalMoney(double sevenDaytotalMoney) {
        this.sevenDaytotalMoney = sevenDaytotalMoney;
    }

    public double getGreaterSeventotalMoney() {
        return greaterSeventotalMoney;
    }

    public void setGreaterSeventotalMoney(double greaterSeventotalMoney) {
        this.greaterSeventotalMoney = greaterSeventotalMoney;
    }

    public double getSettlementtotalMoney() {
        return settlementtotalMoney;
    }

    public void setSettlementtotalMoney(double settlementtotalMoney) {
        this.settlementtotalMoney = settlementtotalMoney;
    }
}
