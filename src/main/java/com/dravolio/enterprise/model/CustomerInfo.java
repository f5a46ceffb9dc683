/*
 * Gathers a tenant with the identity cards, photos, lease, fee items and room equipment submitted
 * at check-in or when the tenant is edited. Screens fill it through setters and pass it as a
 * Serializable.
 */
package com.dravolio.enterprise.model;

import java.io.Serializable;
import java.util.List;

/**
 * 租客及其租约（入住登记、修改租客信息时提交）
 */
public class CustomerInfo implements Serializable {

    /**
     * customerId has no setter, so it stays 0 for a tenant built on the device and is set only
     * when parsed from the server.
     */
    private int customerId;
    private String customerName;
    private String phone;
    /**
     * otherPhone and peopleCount have no setters and are only read, so they come from parsed or
     * deserialized data.
     */
    private String otherPhone;
    private int peopleCount;
    private String cardNo;
    private int roomId;
    private int reserveId;
    private int addPath;    // 0 正常录入，1 预订单录入
    /**
     * One entry per person, told apart by CustomerCardInfo.customerType. Like the other lists here
     * it has no initializer, so it stays null until set or parsed.
     */
    private List<CustomerCardInfo> cards;
    private List<ImageInfo> images;
    /**
     * The lease is nested whole, so one submit carries the tenant and the lease together.
     */
    private LeaseInfo lease;
    private List<FeeInfo> roomFeeItems;
    private List<RoomEquipment> roomEquipments;

    public int getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOtherPhone() {
        return otherPhone;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getReserveId() {
        return reserveId;
    }

    public void setReserveId(int reserveId) {
        this.reserveId = reserveId;
    }

    public int getAddPath() {
        return addPath;
    }

    public void setAddPath(int addPath) {
        this.addPath = addPath;
    }

    public List<CustomerCardInfo> getCards() {
        return cards;
    }

    public void setCards(List<CustomerCardInfo> cards) {
        this.cards = cards;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    public void setImages(List<ImageInfo> images) {
        this.images = images;
    }

    public LeaseInfo getLease() {
        return lease;
    }

    public void setLease(LeaseInfo lease) {
        this.lease = lease;
    }

    public List<FeeInfo> getRoomFeeItems() {
        return roomFeeItems;
    }

    public void setRoomFeeItems(List<FeeInfo> roomFeeItems) {
        this.roomFeeItems = roomFeeItems;
    }

    public List<RoomEquipment> getRoomEquipments() {
        return roomEquipments;
    }

    public void setRoomEquipments(List<RoomEquipment> roomEquipments) {
        this.roomEquipments = roomEquipments;
    }
}
