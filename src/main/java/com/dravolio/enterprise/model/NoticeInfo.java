/*
 * One class serves several notice shapes, so for a given record only some of the four id fields
 * are set. Gson fills it through objectFromData, and afterwards title, content and status can be
 * changed by setters.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

/**
 * 通知模板（短信 noticeTempId、微信 noticeId）、已发通知（noticeSendId）或其中一条发送明细（noticeSendDetailId）
 */
public class NoticeInfo extends BaseBean {

    /**
     * Any id absent from the JSON reads as 0.
     */
    private int noticeTempId;
    private int noticeId;
    private int noticeSendId;
    private int noticeSendDetailId;
    private String title;
    private String content;
    private String createTime;
    private String customerGroup;
    private int status;    // -1、0 发送失败 ...
    /**
     * These four fields have only getters, so only parsed data fills them, and they are null on
     * records that carry no such values.
     */
    private String houseName;
    private String roomName;
    private String customerName;
    private String phone;

    public static NoticeInfo objectFromData(String str) {
        return new Gson().fromJson(str, NoticeInfo.class);
    }

    /**
     * 列表显示的时间。
     */
    public String getListViewTime() {
        // Returns createTime unchanged, so list rows show the same string as getCreateTime.
        return createTime;
    }

    public int getNoticeTempId() {
        return noticeTempId;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public int getNoticeSendId() {
        return noticeSendId;
    }

    public int getNoticeSendDetailId() {
        return noticeSendDetailId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCustomerGroup() {
        return customerGroup;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getHouseName() {
        return houseName;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getPhone() {
        return phone;
    }
}
