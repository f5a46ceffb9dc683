/*
 * Holds a message category's type number and display name, both set only by parsing.
 */
package com.dravolio.enterprise.model;

/**
 * 消息类型
 */
public class MessageCategory {

    private int categoryType;
    private String categoryName;

    public int getCategoryType() {
        return categoryType;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
