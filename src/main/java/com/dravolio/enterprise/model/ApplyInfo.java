/*
 * One tenant application, either a repair request or a lease termination, parsed from JSON by Gson
 * and passed between screens as a Serializable. The repair fields hold the request, its approval
 * and the finished repair. The post and response fields record who submitted and who answered. The
 * termination fields hold its status, amount and bill. Setters let screens fill in a request
 * before it is submitted.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * 租客申请：报修（repairId）或退租（throwaLeaseId）
 */
public class ApplyInfo implements Serializable {

    /**
     * Gson leaves an int at 0 when its key is missing, so a 0 id means that kind of application
     * was not in the response.
     */
    private int repairId;
    private int throwaLeaseId;
    private int addType;    // 0 租客报修，1 房东登记维修
    private int houseId;
    private int roomId;
    private String houseName;
    private String roomName;
    private String customerName;
    private String phone;
    private int category;
    private String content;
    private int repairStatus;    // 1 待审批，2 已通过，3 已驳回
    private int isRepair;    // 1 已维修
    private String repairDate;
    private String repairRemark;
    private String repairTime;
    private String repairUserName;
    private String postUserName;
    private String postUserPhone;
    /**
     * Times are kept as the server's strings and never parsed here, so their format is whatever
     * the response sends.
     */
    private String postTime;
    private String responseUserName;
    private String responseUserPhone;
    private String responseTime;
    private String description;
    private int throwaLeaseStatus;    // 1 待审批
    private double totalMoney;
    private int leaseBillId;
    /**
     * Holds both kinds of photo, told apart by ImageInfo.type; null when the JSON has no images.
     */
    private List<ImageInfo> images;

    /**
     * Parses one application object; nested images map to ImageInfo by field name.
     */
    public static ApplyInfo objectFromData(String str) {
        return new Gson().fromJson(str, ApplyInfo.class);
    }

    public int getRepairId() {
        return repairId;
    }

    /**
     * Only some fields have setters. The rest, such as customerName, phone, totalMoney and images,
     * are filled only by parsing or deserialization.
     */
    public void setRepairId(int repairId) {
        this.repairId = repairId;
    }

    public int getThrowaLeaseId() {
        return throwaLeaseId;
    }

    public int getAddType() {
        return addType;
    }

    public void setAddType(int addType) {
        this.addType = addType;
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

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getPhone() {
        return phone;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRepairStatus() {
        return repairStatus;
    }

    public void setRepairStatus(int repairStatus) {
        this.repairStatus = repairStatus;
    }

    public int getIsRepair() {
        return isRepair;
    }

    public void setIsRepair(int isRepair) {
        this.isRepair = isRepair;
    }

    public String getRepairDate() {
        return repairDate;
    }

    public void setRepairDate(String repairDate) {
        this.repairDate = repairDate;
    }

    public String getRepairRemark() {
        return repairRemark;
    }

    public void setRepairRemark(String repairRemark) {
        this.repairRemark = repairRemark;
    }

    public String getRepairTime() {
        return repairTime;
    }

    public String getRepairUserName() {
        return repairUserName;
    }

    public String getPostUserName() {
        return postUserName;
    }

    public String getPostUserPhone() {
        return postUserPhone;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public String getResponseUserName() {
        return responseUserName;
    }

    public void setResponseUserName(String responseUserName) {
        this.responseUserName = responseUserName;
    }

    public String getResponseUserPhone() {
        return responseUserPhone;
    }

    public void setResponseUserPhone(String responseUserPhone) {
        this.responseUserPhone = responseUserPhone;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getThrowaLeaseStatus() {
        return throwaLeaseStatus;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public int getLeaseBillId() {
        return leaseBillId;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    /**
     * Must stay Serializable, because ApplyInfo is serialized together with its images list, and a
     * non-serializable element makes writing fail with NotSerializableException.
     */
    public static class ImageInfo implements Serializable {

        private String imgUrl;
        private int type;    // 0 报修图片，1 维修图片

        public String getImgUrl() {
            return imgUrl;
        }

        public int getType() {
            return type;
        }
    }
}
