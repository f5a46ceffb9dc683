/*
 * Extends the bill record with a transfer id and an exchange date, and reshapes the inherited
 * fields for display. getBillTop builds ordered label/value rows for the header. getExpendFees and
 * getIncomeFees split the detail entries by fee type into outgoing and incoming lists, and each
 * list is led by a synthesized entry built from the deposit or the rent.
 */
package com.dravolio.enterprise.model.setting;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 附属的账单记录
 */

public class AttachBillInfo extends BillInfo {

    private int attachBillId;
    private String exchangeDate;

    public int getAttachBillId() {
        return attachBillId;
    }

    public void setAttachBillId(int attachBillId) {
        this.attachBillId = attachBillId;
    }

    public String getExchangeDate() {
        return exchangeDate;
    }

    public void setExchangeDate(String exchangeDate) {
        this.exchangeDate = exchangeDate;
    }

    /**
     * LinkedHashMap keeps insertion order, so the rows show as put: the house/room/customer line
     * (used as a key with an empty value), then the exchange date, then the rent period.
     */
    public LinkedHashMap<String, String> getBillTop() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        String detailsText = CommonUtils.getString(R.string.text_line2, getHouseName(), getRoomName(), getCustomerName());
        map.put(detailsText, "");
        map.put("换房日", exchangeDate);
        String periods = StringUtils.formatStr(R.string.text_to2, getRentBeginDate(), getRentEndDate());
        map.put(CommonUtils.getString(R.string.text_periods), periods);
        return map;
    }

    public List<FeeInfo> getExpendFees() {
        List<FeeInfo> feeInfos = new ArrayList<>();

        FeeInfo depositFee = new FeeInfo();
        depositFee.setFeeName("应退押金");
        depositFee.setTotalMoney(getDeposit());
        feeInfos.add(depositFee);

        // Types 2 and 4 are counted as outgoing, and getIncomeFees takes every other type, so each
        // detail entry lands in exactly one of the two lists.
        for (FeeInfo feeInfo : getDetail()) {
            if (feeInfo.getFeeType() == 2 || feeInfo.getFeeType() == 4) {//支出
                feeInfos.add(feeInfo);
            }
        }

        return feeInfos;
    }

    public List<FeeInfo> getIncomeFees() {
        List<FeeInfo> feeInfos = new ArrayList<>();

        FeeInfo depositFee = new FeeInfo();
        depositFee.setFeeName("应收租金");
        // The leading income entry carries getRent() as its total.
        depositFee.setTotalMoney(getRent());
        feeInfos.add(depositFee);

        for (FeeInfo feeInfo : getDetail()) {
            if (feeInfo.getFeeType() != 2 && feeInfo.getFeeType() != 4) {//除了支出，其余的列表都是收款金额
                feeInfos.add(feeInfo);
            }
        }

        return feeInfos;
    }
}
