/*
 * Serializable fee line for an owner bill or cycle plan: an id, a fee id, a display name, an
 * amount and a type code, plus applyPlanIds naming the plans the fee applies to.
 */
package com.dravolio.enterprise.model.owner;

import java.io.Serializable;
import java.util.List;

/**
 * 业主账单（或周期计划）中的一项费用
 */
public class OwnerBillFee implements Serializable {

    private int id;
    private int feeId;
    private String detailName;
    private double detailValue;
    private int feeType;
    /**
     * No initializer, so applyPlanIds is null until set; the getter returns the stored list
     * itself, so edits through it change this fee.
     */
    private List<Integer> applyPlanIds;

    public void setId(int id) {
        this.id = id;
    }

    public int getFeeId() {
        return feeId;
    }

    public void setFeeId(int feeId) {
        this.feeId = feeId;
    }

    public String getDetailName() {
        return detailName;
    }

    public void setDetailName(String detailName) {
        this.detailName = detailName;
    }

    public double getDetailValue() {
        return detailValue;
    }

    public void setDetailValue(double detailValue) {
        this.detailValue = detailValue;
    }

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public List<Integer> getApplyPlanIds() {
        return applyPlanIds;
    }

    public void setApplyPlanIds(List<Integer> applyPlanIds) {
        this.applyPlanIds = applyPlanIds;
    }
}
