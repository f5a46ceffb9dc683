/*
 * Describes one home-screen entry by two int ids fixed at construction, plus an optional hint text
 * that stays null until setHint is called.
 */
package com.dravolio.enterprise.model;

/**
 * 首页功能入口；enable 为 true 的是补位的空格子
 */
public class IndexPage extends BaseBean {

    private int iconId;
    private int titleId;
    private String hint;

    public IndexPage(int iconId, int titleId) {
        this.iconId = iconId;
        this.titleId = titleId;
    }

    public int getIconId() {
        return iconId;
    }

    public int getTitleId() {
        return titleId;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
