/*
 * Groups the meter readings for one apartment and one fee type, identified by houseId and feeId
 * with their names alongside. Every field has a setter, so it can be assembled in code and passed
 * on whole.
 */
package com.dravolio.enterprise.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一个公寓一种费用的抄表数据
 */
public class MeterReadingBean implements Serializable {

    private int houseId;
    private String houseName;
    private int feeId;
    private String feeName;
    /**
     * setData stores the given reference, so the bean shares the list it receives.
     */
    private List<MeterReadingInfo> data;

    public int getHouseId() {
        return houseId;
    }

    public void setHouseId(int houseId) {
        this.houseId = houseId;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public int getFeeId() {
        return feeId;
    }

    public void setFeeId(int feeId) {
        this.feeId = feeId;
    }

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public List<MeterReadingInfo> getData() {
        return data;
    }

    public void setData(List<MeterReadingInfo> data) {
        this.data = data;
    }
}
