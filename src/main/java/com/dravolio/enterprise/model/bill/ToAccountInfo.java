/*
 * Plain serializable holder for one receipt or payment entry: a date string, the method as both an
 * id and a display name, a remark, voucher images, and the expend flag that gives the money's
 * direction.
 */
package com.dravolio.enterprise.model.bill;

import com.dravolio.enterprise.model.ImageInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 到账信息：日期、收支方式、备注、凭证；expend 为 true 时是支出
 */
public class ToAccountInfo implements Serializable {

    private String payData;
    /**
     * payPathId and payPathName describe the same method in two forms; their setters are
     * independent, so changing one does not update the other.
     */
    private int payPathId;
    private String payPathName;
    private String payRemark;
    private List<ImageInfo> payVoucher;
    private boolean expend;

    public ToAccountInfo() {
    }

    /**
     * expend has no setter, so only this constructor sets it; the no-arg constructor leaves it
     * false.
     */
    public ToAccountInfo(boolean expend) {
        this.expend = expend;
    }

    public String getPayData() {
        return payData;
    }

    public void setPayData(String payData) {
        this.payData = payData;
    }

    public int getPayPathId() {
        return payPathId;
    }

    public void setPayPathId(int payPathId) {
        this.payPathId = payPathId;
    }

    public String getPayPathName() {
        return payPathName;
    }

    public void setPayPathName(String payPathName) {
        this.payPathName = payPathName;
    }

    public String getPayRemark() {
        return payRemark;
    }

    public void setPayRemark(String payRemark) {
        this.payRemark = payRemark;
    }

    public List<ImageInfo> getPayVoucher() {
        return payVoucher;
    }

    public void setPayVoucher(List<ImageInfo> payVoucher) {
        this.payVoucher = payVoucher;
    }

    public boolean isExpend() {
        return expend;
    }
}
