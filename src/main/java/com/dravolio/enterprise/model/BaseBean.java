/*
 * Base for list-item beans. It adds selection, enabled and expanded state and a list of typed
 * children, so one adapter can show groups (nodeId 0) and their sub-items tied together by
 * relation.
 */
package com.dravolio.enterprise.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 列表项公共状态：选中、可用、展开、分组内最后一项，及分组列表的层级（nodeId）、分组标识（relation）和子项。
 */
public class BaseBean<T> implements Serializable {

    private boolean checked;
    private boolean enable;
    /**
     * Gson also skips transient fields by default, so this state is neither read from nor written
     * to JSON.
     */
    private transient boolean expend;    // 列表的显示状态，不随对象保存（如 Config 里的 roomCfgs）
    /**
     * There is no setter, so this flag is only filled from parsed data.
     */
    private boolean lastChild;
    private int nodeId;     //0 分组，1、2 子项
    private String relation;
    /**
     * Starts empty rather than null when built through a constructor, so callers can add children
     * without a null check; setChildren can still replace it with null.
     */
    private List<T> children = new ArrayList<>();

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isExpend() {
        return expend;
    }

    public void setExpend(boolean expend) {
        this.expend = expend;
    }

    public boolean isLastChild() {
        return lastChild;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public List<T> getChildren() {
        return children;
    }

    public void setChildren(List<T> children) {
        this.children = children;
    }
}
