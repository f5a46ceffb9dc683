/*
 * A group of tenants that a notice is sent to: either a condition group with up to three day
 * settings, or an apartment group. It is parsed by Gson and can be selected through BaseBean's
 * checked state. Every field has a setter, so a screen can build a group to submit as well as read
 * one.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

/**
 * 通知的租客分组：groupType 0~3 为按条件分组（set1~set3 为天数设置），4 为按公寓（groupValue 为 houseId）
 */
public class CustomerGroupInfo extends BaseBean {

    private int groupType;
    private int groupValue;
    /**
     * The group's display text. The field keeps this spelling because Gson maps it to the JSON key
     * lable, and renaming it would leave the text null.
     */
    private String lable;
    private int set1;
    private int set2;
    private int set3;

    public static CustomerGroupInfo objectFromData(String str) {
        return new Gson().fromJson(str, CustomerGroupInfo.class);
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getGroupValue() {
        return groupValue;
    }

    public void setGroupValue(int groupValue) {
        this.groupValue = groupValue;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public int getSet1() {
        return set1;
    }

    public void setSet1(int set1) {
        this.set1 = set1;
    }

    public int getSet2() {
        return set2;
    }

    public void setSet2(int set2) {
        this.set2 = set2;
    }

    public int getSet3() {
        return set3;
    }

    public void setSet3(int set3) {
        this.set3 = set3;
    }
}
