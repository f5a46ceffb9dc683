/*
 * Parses a list of income categories, each of which may hold nested child categories of the same
 * type, forming a tree.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * 收入类别列表
 */
public class IncomeTypeBean {

    private List<IncomeType> data;

    public static IncomeTypeBean objectFromData(String str) {
        return new Gson().fromJson(str, IncomeTypeBean.class);
    }

    public List<IncomeType> getData() {
        return data;
    }

    /**
     * Each node names its parent by parentId and parentName and lists its children in childs. The
     * setters let a caller edit the id, name and parent link, but childs can only come from
     * parsing.
     */
    public static class IncomeType extends BaseBean {

        private int incomeId;
        private String incomeName;
        private int parentId;
        private String parentName;
        /**
         * Null when the JSON omits it, so a leaf may show up as null rather than as an empty list.
         */
        private List<IncomeType> childs;

        public int getIncomeId() {
            return incomeId;
        }

        public void setIncomeId(int incomeId) {
            this.incomeId = incomeId;
        }

        public String getIncomeName() {
            return incomeName;
        }

        public void setIncomeName(String incomeName) {
            this.incomeName = incomeName;
        }

        public int getParentId() {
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

        public List<IncomeType> getChilds() {
            return childs;
        }
    }
}
