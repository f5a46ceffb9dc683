/*
 * Holds a chat notice template: its id and title come from parsing, the first, remark and inscribe
 * texts can be edited, and details lists the fields to fill. Its detail items are Serializable
 * too, so a filled template passes on whole.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * 微信通知模板及其填写项（details）
 */
public class NoticeWeChat implements Serializable {

    private int noticeId;
    private String title;
    private String first;
    private String remark;
    private String inscribe;
    /**
     * Public and without accessors, so callers use the field directly; null if the JSON omits it.
     */
    public List<NoticeWeChatDetail> details;

    public static NoticeWeChat objectFromData(String str) {
        return new Gson().fromJson(str, NoticeWeChat.class);
    }

    public int getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getInscribe() {
        return inscribe;
    }

    public void setInscribe(String inscribe) {
        this.inscribe = inscribe;
    }
}
