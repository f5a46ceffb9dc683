/*
 * Carries the lock data string, MAC text and charge level of one lock, parsed from JSON by
 * objectFromData; lockData and lockMac are read-only, while electricQuantity can be overwritten
 * after parsing.
 */
package com.dravolio.enterprise.model.sd;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 通通锁（TTS）门锁信息：蓝牙操作所需的 lockData、lockMac 及电量
 */
public class SmartLockInfo implements Serializable {

    private String lockData;
    private String lockMac;
    private int electricQuantity;

    public static SmartLockInfo objectFromData(String str) {
        return new Gson().fromJson(str, SmartLockInfo.class);
    }

    public String getLockData() {
        return lockData;
    }

    public String getLockMac() {
        return lockMac;
    }

    public int getElectricQuantity() {
        return electricQuantity;
    }

    public void setElectricQuantity(int electricQuantity) {
        this.electricQuantity = electricQuantity;
    }
}
