/*
 * Holds the expense category tree from the server. Top-level categories sit in data, and each
 * holds sub-categories of the same type in BaseBean's children. Gson fills the whole tree by field
 * name.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * 支出类别列表；子类别在 children 中
 */
public class ExpensesTypeBean {

    private List<ExpensesType> data;

    public static ExpensesTypeBean objectFromData(String str) {
        return new Gson().fromJson(str, ExpensesTypeBean.class);
    }

    public List<ExpensesType> getData() {
        return data;
    }

    /**
     * Binding BaseBean to ExpensesType types children as sub-categories, so a child can hold
     * children of its own, as deep as the JSON goes.
     */
    public static class ExpensesType extends BaseBean<ExpensesType> {

        private int expensesId;
        private String expensesName;
        private int parentId;
        private String parentName;

        public int getExpensesId() {
            return expensesId;
        }

        public void setExpensesId(int expensesId) {
            this.expensesId = expensesId;
        }

        public String getExpensesName() {
            return expensesName;
        }

        public void setExpensesName(String expensesName) {
            this.expensesName = expensesName;
        }

        public int getParentId() {
            // parentId and parentName are copies, not links, so changing the parent's name does
            // not update them here.
            return parentId;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }

        public String getParentName() {
            return parentName;
        }

        public void setParentName(String parentName) {
            this.parentName = parentName;
        }
    }
}
