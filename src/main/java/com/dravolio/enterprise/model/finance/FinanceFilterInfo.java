/*
 * Holds the criteria of a finance filter, where -1 in an int field means that criterion is unset.
 * Each list getter creates an empty ArrayList on first call, so callers can add to the returned
 * live list directly. isFilter reads these fields to report whether any checked criterion is
 * active.
 */
package com.dravolio.enterprise.model.finance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FinanceFilterInfo implements Serializable{

    /**
     * The -1 initializers are the "unset" marker that isFilter compares against; for
     * incomeOrExpenses and reviewStatus a real value must never be -1, or the filter reads as
     * unset.
     */
    private int incomeOrExpenses=-1; //类型
    private int category=-1;//分类
    private List<Integer> categorys;
    private int houseId=-1;//房源id
    /**
     * Defaults to a fixed display string instead of null, so reading houseName on a fresh object
     * gives text, while roomName starts as null.
     */
    private String houseName="全部";
    private int roomId=-1;
    private String roomName;
    private String receiptBeginDate;
    private String receiptEndDate;
    private int receiptPathId=-1;//收款方式
    private List<Integer> receiptPathIds;
    private int reviewStatus=-1;//审核状态：0=未生效，1=已确认
    private String feeName;
    private List<Integer> selectHouseIds;
    private List<Integer> selectRoomIds;



    public int getIncomeOrExpenses() {
        return incomeOrExpenses;
    }

    public void setIncomeOrExpenses(int incomeOrExpenses) {
        this.incomeOrExpenses = incomeOrExpenses;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to the result changes the filter.
     * After setCategorys(null), the next call replaces null with a new empty list.
     */
    public List<Integer> getCategorys() {
        if (categorys == null) {
            categorys = new ArrayList<>();
        }
        return categorys;
    }

    public void setCategorys(List<Integer> categorys) {
        this.categorys = categorys;
    }

    /**
     * Same lazy creation as getCategorys: the result is never null and is the live field.
     */
    public List<Integer> getReceiptPathIds() {
        if (receiptPathIds == null) {
            receiptPathIds =new ArrayList<>();
        }
        return receiptPathIds;
    }

    public void setReceiptPathIds(List<Integer> receiptPathIds) {
        this.receiptPathIds = receiptPathIds;
    }

    public int getHouseId() {
        return houseId;
    }

    public void setHouseId(int houseId) {
        this.houseId = houseId;
    }
    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }


    public String getReceiptBeginDate() {
        return receiptBeginDate;
    }

    public void setReceiptBeginDate(String receiptBeginDate) {
        this.receiptBeginDate = receiptBeginDate;
    }

    public String getReceiptEndDate() {
        return receiptEndDate;
    }

    public void setReceiptEndDate(String receiptEndDate) {
        this.receiptEndDate = receiptEndDate;
    }

    public int getReceiptPathId() {
        return receiptPathId;
    }

    public void setReceiptPathId(int receiptPathId) {
        this.receiptPathId = receiptPathId;
    }

    public int getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(int reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    /**
     * Lazy, never null and live, like the other list getters; isFilter depends on this because it
     * calls size() straight away.
     */
    public List<Integer> getSelectHouseIds() {
        if (selectHouseIds == null) {
            selectHouseIds = new ArrayList<>();
        }
        return selectHouseIds;
    }

    public void setSelectHouseIds(List<Integer> selectHouseIds) {
        this.selectHouseIds = selectHouseIds;
    }

    public List<Integer> getSelectRoomIds() {
        if (selectRoomIds == null) {
            selectRoomIds = new ArrayList<>();
        }
        return selectRoomIds;
    }

    public void setSelectRoomIds(List<Integer> selectRoomIds) {
        this.selectRoomIds = selectRoomIds;
    }

    /**
     * Checks only incomeOrExpenses, reviewStatus and the four lists; category, receiptPathId,
     * houseId, roomId, the dates and feeName do not affect the result. A fresh object gives false.
     * Adding 5 to getCategorys() or setting reviewStatus to 0 makes it true. Calling it also
     * creates any list that is still null, as a side effect of the getters.
     */
    public boolean isFilter() {
        return incomeOrExpenses!=-1
                ||getCategorys().size()!=0
                ||getSelectHouseIds().size()!=0
                ||getSelectRoomIds().size()!=0
                ||reviewStatus!=-1
                || getReceiptPathIds().size()!=0;
    }

}
