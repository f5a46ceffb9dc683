/*
 * One house's profit row as parsed by Gson. It holds rent and other income and outgoings, their
 * profits, and two deposit amounts.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

public class FinanceProfit extends BaseBean {

    /**
     * Boxed types let a missing JSON value stay null instead of becoming 0, so any caller that
     * unboxes a getter's result must check for null first.
     */
    private Integer houseId;
    private String houseName;
    private Double rentIn;
    private Double rentOut;
    /**
     * The profit fields are stored as received; nothing here derives rentProfit, otherProfit or
     * totalProfit from the in and out values.
     */
    private Double rentProfit;
    private Double otherIn;
    private Double otherOut;
    private Double otherProfit;
    private Double totalProfit;
    private Double tenantDeposit;
    private Double ownerDeposit;

    /**
     * Creates a new Gson on each call, and JSON keys must match the field names.
     */
    public static FinanceProfit objectFromData(String str) {

        return new Gson().fromJson(str, FinanceProfit.class);
    }

    /**
     * Returns null when the JSON had no houseId, and unboxing that into an int throws
     * NullPointerException.
     */
    public Integer getHouseId() {
        return houseId;
    }

    public void setHouseId(Integer houseId) {
        this.houseId = houseId;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public Double getRentIn() {
        return rentIn;
    }

    public void setRentIn(Double rentIn) {
        this.rentIn = rentIn;
    }

    public Double getRentOut() {
        return rentOut;
    }

    public void setRentOut(Double rentOut) {
        this.rentOut = rentOut;
    }

    public Double getRentProfit() {
        return rentProfit;
    }

    public void setRentProfit(Double rentProfit) {
        this.rentProfit = rentProfit;
    }

    public Double getOtherIn() {
        return otherIn;
    }

    public void setOtherIn(Double otherIn) {
        this.otherIn = otherIn;
    }

    public Double getOtherOut() {
        return otherOut;
    }

    public void setOtherOut(Double otherOut) {
        this.otherOut = otherOut;
    }

    public Double getOtherProfit() {
        return otherProfit;
    }

    public void setOtherProfit(Double otherProfit) {
        this.otherProfit = otherProfit;
    }

    public Double getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(Double totalProfit) {
        this.totalProfit = totalProfit;
    }

    public Double getTenantDeposit() {
        return tenantDeposit;
    }

    public void setTenantDeposit(Double tenantDeposit) {
        this.tenantDeposit = tenantDeposit;
    }

    public Double getOwnerDeposit() {
        return ownerDeposit;
    }

    public void setOwnerDeposit(Double ownerDeposit) {
        this.ownerDeposit = ownerDeposit;
    }
}
