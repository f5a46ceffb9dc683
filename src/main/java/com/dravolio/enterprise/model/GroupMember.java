/*
 * A permission group parsed by Gson, with its id, name, permissions string, two allow flags and
 * the staff in it. getUserNames joins those staff names into one display string.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.util.List;

public class GroupMember extends BaseBean {

    private int groupId;
    private String groupName;
    private String permissions;
    private int updAllow;
    private int delAllow;
    private List<StaffInfo> userinfoList;

    public static GroupMember objectFromData(String str) {

        return new Gson().fromJson(str, GroupMember.class);
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public int getUpdAllow() {
        return updAllow;
    }

    public void setUpdAllow(int updAllow) {
        this.updAllow = updAllow;
    }

    public int getDelAllow() {
        return delAllow;
    }

    public void setDelAllow(int delAllow) {
        this.delAllow = delAllow;
    }

    public List<StaffInfo> getUserinfoList() {
        return userinfoList;
    }

    public void setUserinfoList(List<StaffInfo> userinfoList) {
        this.userinfoList = userinfoList;
    }
    /**
     * Appends each member's real name followed by two spaces, so members A and B give "A  B  "
     * with a trailing gap. An empty list gives an empty string, and the list must be non-null
     * because it is iterated.
     */
    public String getUserNames(){
        StringBuilder stringBuilder=new StringBuilder();
        for (StaffInfo usersBean : userinfoList) {
            stringBuilder.append(usersBean.getRealName()).append("  ");
        }
        return stringBuilder.toString();
    }
}
