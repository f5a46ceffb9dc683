/*
 * Holds the logged-in user's token, account flags, profile, company, permissions and the list of
 * companies the account belongs to. Gson builds it through objectFromData, and afterwards only the
 * mobile number and the two avatar fields can be changed.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * 登录用户信息；一个账号属于多家公司时 userList 列出各公司，需选择后重新登录
 */
public class UserInfo {

    private String token;
    /**
     * Both flags read as 0 when the JSON omits them.
     */
    private int userType;    // 1 主账号，2 员工
    private int trial;    // 1 试用账号
    private String realName;
    private String mobileNumber;
    private String iconUrl;
    /**
     * The two avatar fields have separate setters, so setting one does not clear the other.
     */
    private String iconPath;    // 本地头像路径，优先于 iconUrl
    private String companyName;
    private String companyIconUrl;
    private List<GroupMember> permissions;
    private List<UserList> userList;

    public static UserInfo objectFromData(String str) {
        return new Gson().fromJson(str, UserInfo.class);
    }

    public String getToken() {
        return token;
    }

    public int getUserType() {
        return userType;
    }

    public int getTrial() {
        return trial;
    }

    public String getRealName() {
        return realName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyIconUrl() {
        return companyIconUrl;
    }

    public List<GroupMember> getPermissions() {
        return permissions;
    }

    public List<UserList> getUserList() {
        return userList;
    }

    /**
     * Each entry names one company by id and name, with the name read through getCompanyNameX.
     * This nested class is Serializable while UserInfo is not.
     */
    public static class UserList implements Serializable {

        private int companyId;
        private String companyName;

        public String getCompanyNameX() {
            return companyName;
        }

        public int getCompanyId() {
            return companyId;
        }
    }
}
