/*
 * Holds a fee id and name plus a device count, all read-only and filled only from parsed data.
 */
package com.dravolio.enterprise.model;

/**
 * 抄表费用类型（水、电、燃气 ...）
 */
public class MeterTypeInfo {

    private int feeId;
    private String feeName;
    private int deviceCount;    // 智能表数量

    public int getFeeId() {
        return feeId;
    }

    public String getFeeName() {
        return feeName;
    }

    public int getDeviceCount() {
        return deviceCount;
    }
}
