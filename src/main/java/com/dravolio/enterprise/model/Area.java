/*
 * Province, city and district record for the three-level area picker, Serializable so it can
 * travel in an Intent or Bundle.
 */
package com.dravolio.enterprise.model;

import java.io.Serializable;

/**
 * 地区（省市区三级选择）
 */
public class Area implements Serializable {

    /**
     * areaCode and areaName have no setters, so they come only from parsed or deserialized data.
     */
    private int areaCode;
    private String areaName;
    private String province;
    private String city;
    private String district;

    public int getAreaCode() {
        return areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
