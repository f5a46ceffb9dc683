/*
 * Parses one page of messages. Each ListBean entry carries its category, text, two time strings
 * and a read flag. ListBean is Serializable so a single message can be passed on, while the
 * wrapper is not.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * 消息分页列表
 */
public class MessageBean {

    /**
     * Null if the JSON lacks a list key.
     */
    private List<ListBean> list;

    public static MessageBean objectFromData(String str) {
        return new Gson().fromJson(str, MessageBean.class);
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {

        private int messageId;
        private int categoryType;
        private String categoryTypeName;
        private int categoryId;
        private String title;
        private String content;
        private String createTime;
        private String detailTime;
        /**
         * The only mutable field, so a caller can mark a message read locally with setReadStatus
         * without reparsing; which number means read is not fixed here.
         */
        private int readStatus;

        public int getMessageId() {
            return messageId;
        }

        public int getCategoryType() {
            return categoryType;
        }

        public String getCategoryTypeName() {
            return categoryTypeName;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getDetailTime() {
            return detailTime;
        }

        public int getReadStatus() {
            return readStatus;
        }

        public void setReadStatus(int readStatus) {
            this.readStatus = readStatus;
        }
    }
}
