/*
 * Wraps a JSON object whose data array Gson parses into GroupMember items; a missing data key
 * leaves the list null.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * 权限组列表
 */
public class GroupMemberBean {

    private List<GroupMember> data;

    public static GroupMemberBean objectFromData(String str) {
        return new Gson().fromJson(str, GroupMemberBean.class);
    }

    public List<GroupMember> getData() {
        return data;
    }
}
