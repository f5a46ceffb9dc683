/*
 * Holds one fill-in field of a chat notice template. Only data can be set, so the entered value is
 * stored on the same object that describes the field's key, label and type.
 */
package com.dravolio.enterprise.model;

import java.io.Serializable;

/**
 * 微信通知模板的一个填写项：type 0、1 文本，2 日期，3 日期时间
 */
public class NoticeWeChatDetail implements Serializable {

    private int id;
    private String keyName;
    private String viewName;
    private int type;
    private String data;

    public int getId() {
        return id;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getViewName() {
        return viewName;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
