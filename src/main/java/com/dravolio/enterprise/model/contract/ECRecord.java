/*
 * Read-only entry for one purchase or use of electronic contract copies: a description, an
 * operation time as text and the number of copies, exposed through getters only.
 */
package com.dravolio.enterprise.model.contract;

/**
 * 电子合同份数购买/使用记录
 */
public class ECRecord {

    private String description;
    private String opTime;
    private int quantity;

    public String getDescription() {
        return description;
    }

    public String getOpTime() {
        return opTime;
    }

    public int getQuantity() {
        return quantity;
    }
}
