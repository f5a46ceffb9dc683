/*
 * Lease detail payload parsed by Gson, holding the lease, customer, images, cards, and fee and
 * equipment lists. The two merge methods overlay the lease-specific entries onto the full room
 * lists by matching IDs. They change the room objects in place and return the same list instance.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.util.List;

public class LeaseBean {

    private LeaseInfo lease;
    private CustomerInfo customer;
    private List<ImageInfo> customerImages;
    private List<CustomerCardInfo> customerCards;
    private List<FeeInfo> roomFees;
    private List<FeeInfo> leaseFees;
    /**
     * Field is named in the singular, so Gson reads it from the JSON key "roomEquipment", even
     * though its accessors use the plural name.
     */
    private List<RoomEquipment> roomEquipment;
    private List<RoomEquipment> leaseEquipments;
    private int canDel;

    public static LeaseBean objectFromData(String str) {
        return new Gson().fromJson(str, LeaseBean.class);
    }

    public LeaseInfo getLease() {
        return lease;
    }

    public void setLease(LeaseInfo lease) {
        this.lease = lease;
    }

    public CustomerInfo getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerInfo customer) {
        this.customer = customer;
    }

    public List<ImageInfo> getCustomerImages() {
        return customerImages;
    }

    public void setCustomerImages(List<ImageInfo> customerImages) {
        this.customerImages = customerImages;
    }

    public List<CustomerCardInfo> getCustomerCards() {
        return customerCards;
    }

    public void setCustomerCards(List<CustomerCardInfo> customerCards) {
        this.customerCards = customerCards;
    }

    public List<FeeInfo> getRoomFees() {
        return roomFees;
    }

    public void setRoomFees(List<FeeInfo> roomFees) {
        this.roomFees = roomFees;
    }

    public List<FeeInfo> getLeaseFees() {
        return leaseFees;
    }

    public void setLeaseFees(List<FeeInfo> leaseFees) {
        this.leaseFees = leaseFees;
    }

    public List<RoomEquipment> getRoomEquipments() {
        return roomEquipment;
    }

    public void setRoomEquipments(List<RoomEquipment> roomEquipment) {
        this.roomEquipment = roomEquipment;
    }

    public List<RoomEquipment> getLeaseEquipments() {
        return leaseEquipments;
    }

    public void setLeaseEquipments(List<RoomEquipment> leaseEquipments) {
        this.leaseEquipments = leaseEquipments;
    }

    public int getCanDel() {
        return canDel;
    }

    public void setCanDel(int canDel) {
        this.canDel = canDel;
    }

    //两份数据合并
    public List<FeeInfo> getUpdFeeItems() {
        // Requires both roomFees and leaseFees to be non-null. This is a nested scan, so each room
        // fee is compared with every lease fee; if several lease fees share a roomFeeId, the last
        // one copied wins.
        for (FeeInfo info : roomFees) {
            for (FeeInfo feeInfo : leaseFees) {
                if (info.getRoomFeeId() == feeInfo.getRoomFeeId()) {
                    info.setLeaseId(feeInfo.getLeaseId());
                    info.setFeeId(feeInfo.getFeeId());
                    info.setDepositNum(feeInfo.getDepositNum());
                    info.setPrice(feeInfo.getPrice());
                    info.setBeginAmount(feeInfo.getBeginAmount());
                    info.setNowValue(feeInfo.getNowValue());
                    info.setBillCategory(feeInfo.getBillCategory());
                    // Fees with no match keep whatever checked state they already had, since
                    // nothing here clears it.
                    info.setChecked(true);
                }
            }
        }
        return roomFees;
    }
    //两份数据合并
    public List<RoomEquipment> getUpdEquipments() {
        // Requires roomEquipment and leaseEquipments to be non-null.
        for (RoomEquipment info : roomEquipment) {
            // Cleared first, so after the loop checked is true exactly for the room equipment that
            // has a matching lease entry.
            info.setChecked(false);
            for (RoomEquipment equipment : leaseEquipments) {
                if (info.getRoomEquipmentId() == equipment.getRoomEquipmentId()) {
                    info.setLeaseEquipmentId(equipment.getLeaseEquipmentId());
                    info.setChecked(true);
                }
            }
        }
        return roomEquipment;
    }
}
