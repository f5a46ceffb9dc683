/*
 * Forms a tree of permission modules, where each node has an id, a name, two string lists and
 * child nodes of the same type, plus a check flag a UI can toggle. There is no Gson factory here,
 * so the caller does the parsing.
 */
package com.dravolio.enterprise.model;

import java.util.List;

/**
 * 权限模块（assets/permission.json）及其权限项（children）
 */
public class PermissionInfo {

    private int id;
    private String name;
    private List<String> basic;
    private List<String> extend;
    private List<PermissionInfo> children;
    private boolean check;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getBasic() {
        return basic;
    }

    public List<String> getExtend() {
        return extend;
    }

    public List<PermissionInfo> getChildren() {
        return children;
    }

    public void setChildren(List<PermissionInfo> children) {
        this.children = children;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
