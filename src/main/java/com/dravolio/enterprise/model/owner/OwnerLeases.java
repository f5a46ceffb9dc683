/*
 * Wraps one page of owner leases parsed from JSON: a total count, the lease list and a list of
 * integer counts.
 */
package com.dravolio.enterprise.model.owner;

import com.google.gson.Gson;

import java.util.List;

public class OwnerLeases {

    private int count;
    private List<OwnerLease> ownerLeases;
    private List<Integer> counts;

    /**
     * Gson fills fields by name, so a missing key leaves count at 0 and either list null.
     */
    public static OwnerLeases objectFromData(String str) {
        return new Gson().fromJson(str, OwnerLeases.class);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<OwnerLease> getOwnerLeases() {
        return ownerLeases;
    }

    public void setOwnerLeases(List<OwnerLease> ownerLeases) {
        this.ownerLeases = ownerLeases;
    }

    public List<Integer> getCounts() {
        return counts;
    }

    /**
     * This setter is named setCountsX rather than setCounts. Gson still fills counts directly from
     * JSON.
     */
    public void setCountsX(List<Integer> counts) {
        this.counts = counts;
    }
}
