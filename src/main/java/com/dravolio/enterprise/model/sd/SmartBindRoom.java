/*
 * Carries one device bound to a room, as read from JSON by objectFromData through Gson. It covers
 * the device's brand, the custom device it maps to, its fee template name and flags for metering,
 * power control and locking. Every number is a boxed Integer, so a key absent from the JSON leaves
 * null rather than 0, and callers must check it before unboxing.
 */
package com.dravolio.enterprise.model.sd;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * @Description 房间关联的设备
 */
public class SmartBindRoom implements Serializable {

    private Integer brandId;
    private String deviceUuid;
    private Integer customId;
    private String customName;
    private String deviceTitle;
    /**
     * The field name starts with a capital F, so Gson fills it only from a JSON key spelled
     * exactly "FeeTempName".
     */
    private String FeeTempName;
    /**
     * This is an Integer here, while SmartDevice and SmartBindHouse hold deviceType as a String,
     * so values from those types must be converted before they are compared.
     */
    private Integer deviceType;
    private Integer canMeter;
    private Integer canControlPower;
    private String openName;
    private String closeName;
    private Integer canLock;
    private String brandName;

    /**
     * Parses a single room-device object; a null or empty string gives null, and malformed JSON
     * throws JsonSyntaxException.
     */
    public static SmartBindRoom objectFromData(String str) {

        return new Gson().fromJson(str, SmartBindRoom.class);
    }

    public Integer getBrandId() {
        return brandId;
    }

    public void setBrandId(Integer brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public Integer getCustomId() {
        return customId;
    }

    public void setCustomId(Integer customId) {
        this.customId = customId;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getDeviceTitle() {
        return deviceTitle;
    }

    public void setDeviceTitle(String deviceTitle) {
        this.deviceTitle = deviceTitle;
    }

    public String getFeeTempName() {
        return FeeTempName;
    }

    public void setFeeTempName(String FeeTempName) {
        this.FeeTempName = FeeTempName;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getCanMeter() {
        return canMeter;
    }

    public void setCanMeter(Integer canMeter) {
        this.canMeter = canMeter;
    }

    public Integer getCanControlPower() {
        return canControlPower;
    }

    public void setCanControlPower(Integer canControlPower) {
        this.canControlPower = canControlPower;
    }

    /**
     * Returns the boxed value, which may be null; unboxing it into an int then throws
     * NullPointerException.
     */
    public Integer getCanLock() {
        return canLock;
    }

    public void setCanLock(Integer canLock) {
        this.canLock = canLock;
    }

    public String getCloseName() {
        return closeName;
    }

    public void setCloseName(String closeName) {
        this.closeName = closeName;
    }

    public String getOpenName() {
        return openName;
    }

    public void setOpenName(String openName) {
        this.openName = openName;
    }
}
