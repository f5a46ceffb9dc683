/*
 * Parses update details: a version code kept as a string, a description, an update flag and a
 * download link, all read-only.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

/**
 * 版本更新信息
 */
public class VersionBean {

    /**
     * Being a string, the version code is not compared numerically here.
     */
    private String versionCode;
    private String description;
    private int update;    // 1 强制更新
    private String downloadUrl;

    public static VersionBean objectFromData(String str) {
        return new Gson().fromJson(str, VersionBean.class);
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getDescription() {
        return description;
    }

    public int getUpdate() {
        return update;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
