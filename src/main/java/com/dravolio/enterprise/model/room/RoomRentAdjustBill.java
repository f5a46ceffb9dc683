/*
 * Read-only view of one rent bill period: on top of BaseBean it adds the period number and the
 * rent begin and end dates as text, each exposed by a getter only.
 */
package com.dravolio.enterprise.model.room;

import com.dravolio.enterprise.model.BaseBean;

/**
 * 可调整租金的租金账单（一期）
 */
public class RoomRentAdjustBill extends BaseBean {

    private int billPeriods;
    private String rentBeginDate;
    private String rentEndDate;

    public int getBillPeriods() {
        return billPeriods;
    }

    public String getRentBeginDate() {
        return rentBeginDate;
    }

    public String getRentEndDate() {
        return rentEndDate;
    }
}
