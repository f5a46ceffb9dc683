/*
 * One identity card of a tenant or co-resident: the document fields, front and back image URLs,
 * contact, remark and an edit status. getNewInfo lets an edited copy update a card that is already
 * listed, in place.
 */
package com.dravolio.enterprise.model;

import java.io.Serializable;

/**
 * 租客证件：customerType 0 同住人，1 承租人（联系人），2 其他
 */
public class CustomerCardInfo implements Serializable {

    private int cardId;
    private String customerName;
    private String cardNo;
    private int gender;    // 0 女，1 男
    private String nation;
    /**
     * gender, nation, brithday and address have no setters, so outside getNewInfo they are filled
     * only from parsed data.
     */
    private String brithday;
    private String address;
    private int customerType;
    private String frontUrl;
    private String backUrl;
    private String tel;
    private String remark;
    private String status;    // add 新增，del 删除
    private int sortNo;

    /**
     * 用 info 的证件内容覆盖本对象，保留本对象的 cardId、status、sortNo。
     */
    public void getNewInfo(CustomerCardInfo info) {
        // Copies field by field with plain assignment, so nothing is deep-copied, and a null field
        // in info overwrites the value here with null.
        customerName = info.customerName;
        cardNo = info.cardNo;
        gender = info.gender;
        nation = info.nation;
        brithday = info.brithday;
        address = info.address;
        customerType = info.customerType;
        frontUrl = info.frontUrl;
        backUrl = info.backUrl;
        tel = info.tel;
        remark = info.remark;
    }

    /**
     * cardId and sortNo have no setters, so they come only from parsed or deserialized data.
     */
    public int getCardId() {
        return cardId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public int getGender() {
        return gender;
    }


    public String getNation() {
        return nation;
    }

    public String getBrithday() {
        return brithday;
    }

    public String getAddress() {
        return address;
    }

    public int getCustomerType() {
        return customerType;
    }

    public void setCustomerType(int customerType) {
        this.customerType = customerType;
    }

    public String getFrontUrl() {
        return frontUrl;
    }

    public void setFrontUrl(String frontUrl) {
        this.frontUrl = frontUrl;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getSortNo() {
        return sortNo;
    }
}
