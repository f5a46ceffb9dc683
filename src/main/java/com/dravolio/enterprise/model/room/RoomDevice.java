/*
 * Describes one device attached to a room: brand, identifiers, titles, fee name, type, a meter
 * flag and a list of SDAction entries, all parsed from JSON by Gson. The accessors are plain,
 * except setFeeName, so feeName changes only through deserialization. Because the class implements
 * Serializable, writing an instance also writes its actions list, and each SDAction in that list
 * must itself be serializable.
 */
package com.dravolio.enterprise.model.room;

import com.dravolio.enterprise.model.sd.SDAction;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class RoomDevice implements Serializable {

    private int brandId;
    private String brandName;
    private String deviceUuid;
    private int customDeviceId;
    private String customDeviceName;
    private String deviceTitle;
    private String feeName;
    private String deviceType;
    /**
     * An int flag that stays 0 when the JSON omits it.
     */
    private int canMeter;
    
    /**
     * Null when the JSON has no actions key; Gson does not default a missing list to an empty one.
     */
    private List<SDAction> actions;

    /**
     * Returns null for null or empty input and throws JsonSyntaxException on malformed JSON.
     */
    public static RoomDevice objectFromData(String str) {

        return new Gson().fromJson(str, RoomDevice.class);
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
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

    public int getCustomDeviceId() {
        return customDeviceId;
    }

    public void setCustomDeviceId(int customDeviceId) {
        this.customDeviceId = customDeviceId;
    }

    public String getCustomDeviceName() {
        return customDeviceName;
    }

    public void setCustomDeviceName(String customDeviceName) {
        this.customDeviceName = customDeviceName;
    }

    public String getDeviceTitle() {
        return deviceTitle;
    }

    public void setDeviceTitle(String deviceTitle) {
        this.deviceTitle = deviceTitle;
    }

    public void setFeeName(String feeName) {
        // the given value is ignored; feeName is only filled from JSON
    }

    public String getFeeName() {
        return feeName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getCanMeter() {
        return canMeter;
    }

    public void setCanMeter(int canMeter) {
        this.canMeter = canMeter;
    }

    public List<SDAction> getActions() {
        return actions;
    }

    public void setActions(List<SDAction> actions) {
        this.actions = actions;
    }
}
