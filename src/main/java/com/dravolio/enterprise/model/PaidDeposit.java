/*
 * Parses the deposit already paid on a lease and a list of FeeInfo items; a missing deposit reads
 * as 0 and missing fees as null.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * 租约已收押金及可退费用项
 */
public class PaidDeposit {

    private double deposit;
    private List<FeeInfo> fees;

    public static PaidDeposit objectFromData(String str) {
        return new Gson().fromJson(str, PaidDeposit.class);
    }

    public double getDeposit() {
        return deposit;
    }

    public List<FeeInfo> getFees() {
        return fees;
    }
}
