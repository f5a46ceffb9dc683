/*
 * One filter option built in code, with an id, a label, an optional payload for the next level,
 * and checked state from BaseBean.
 */
package com.dravolio.enterprise.model;

/**
 * 筛选项：key 为 id（-1 表示全部），label 为显示文字，value 为下级选项（如公寓下的房间）
 */
public class FilterBean extends BaseBean {

    private int key;
    private String label;
    private Object value;

    /**
     * This form leaves value null, for options that have no next level.
     */
    public FilterBean(int key, String label) {
        this.key = key;
        this.label = label;
    }

    public FilterBean(int key, String label, Object value) {
        this(key, label);
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The value is untyped, so callers cast it back to the type they stored; a wrong cast throws
     * ClassCastException.
     */
    public Object getValue() {
        return value;
    }
}
