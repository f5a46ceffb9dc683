/*
 * Describes one smart device together with where it sits and who uses it: its identity and brand,
 * its type and capability flags, the house and room it is placed in, its actions and a list of
 * lease holders. objectFromData turns a JSON object into the full graph in one Gson call, filling
 * the nested leases array with Tenant objects and actions with SDAction objects. Getters hand back
 * the stored values directly, so a list is null when the JSON left it out.
 */
package com.dravolio.enterprise.model.sd;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 智能设备Bean
 */
public class SmartDevice implements Serializable {
    private String deviceUuid;
    private String deviceTitle;
    private String customDeviceName;
    private String deviceName;
    private String feeName;
    /**
     * int fields absent from the JSON remain 0, and that cannot be told apart from an explicit 0.
     */
    private int brandId;
    private String deviceType;
    private int canMeter;
    private int canControlPower;
    /**
     * Each entry is a Tenant parsed from the same JSON. getLeases returns this same list
     * reference, so changes made through it affect this device.
     */
    private List<Tenant> leases;
    private List<SDAction> actions;
    private int houseId;
    private int roomId;
    private String houseName;
    private String roomName;
    private int customDeviceId;

    public int getHouseId() {
        return houseId;
    }

    public void setHouseId(int houseId) {
        this.houseId = houseId;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public List<SDAction> getActions() {
        return actions;
    }

    public void setActions(List<SDAction> actions) {
        this.actions = actions;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public String getDeviceTitle() {
        return deviceTitle;
    }

    public void setDeviceTitle(String deviceTitle) {
        this.deviceTitle = deviceTitle;
    }

    public String getCustomDeviceName() {
        return customDeviceName;
    }

    public void setCustomDeviceName(String customDeviceName) {
        this.customDeviceName = customDeviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public int getCustomDeviceId() {
        return customDeviceId;
    }

    public void setCustomDeviceId(int customDeviceId) {
        this.customDeviceId = customDeviceId;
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

    public int getCanControlPower() {
        return canControlPower;
    }

    public void setCanControlPower(int canControlPower) {
        this.canControlPower = canControlPower;
    }

    public List<Tenant> getLeases() {
        return leases;
    }

    public void setLeases(List<Tenant> leases) {
        this.leases = leases;
    }

    /**
     * Missing keys leave strings and lists null and ints 0; malformed JSON raises
     * JsonSyntaxException.
     */
    public static SmartDevice objectFromData(String str) {

        return new Gson().fromJson(str, SmartDevice.class);
    }

    /**
     * Pairs a customer name with a fee name for one lease on the device. It is Serializable so
     * that the leases list does not stop Java serialization of the enclosing SmartDevice.
     */
    public static class Tenant implements Serializable{
        private String customerName;
        private String feeName;

        public String getCustomerName() {
            return customerName;
        }

        public void setCustomerName(String customerName) {
            this.customerName = customerName;
        }

        public String getFeeName() {
            return feeName;
        }

        public void setFeeName(String feeName) {
            this.feeName = feeName;
        }

        /**
         * Parses one tenant object on its own, outside any device; a null or empty input gives
         * null.
         */
        public static Tenant objectFromData(String str) {

            return new Gson().fromJson(str, Tenant.class);
        }
    }
}
