/*
 * Electronic lease contract list item, deserialised by Gson. Because Gson matches field names, the
 * capitalised fields expect capitalised JSON keys such as "LeaseContractId" and "Status".
 * getStatus returns a derived status, while the two reminder checks read the raw Status field
 * together with the signing timestamps. Serializable, so it can be passed as a whole object.
 */
package com.dravolio.enterprise.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 电子合同列表 bean
 */
public class LeaseContractItem implements Serializable{

    private int LeaseContractId;
    private String ContractNO;
    private String HouseName;
    private String RoomName;
    private String TenantId;
    private String TenantName;
    private String TenantTel;
    private int Status;
    private String ViewPDFUrl;
    private String OprationTime;
    private String CancelTime;
    private String LandLordSignTime;
    private String TenantSignTime;
    private int TenantAuthentication;

    public static LeaseContractItem objectFromData(String str) {
        return new Gson().fromJson(str, LeaseContractItem.class);
    }

    public int getLeaseContractId() {
        return LeaseContractId;
    }

    public void setLeaseContractId(int LeaseContractId) {
        this.LeaseContractId = LeaseContractId;
    }

    public String getContractNO() {
        return ContractNO;
    }

    public void setContractNO(String ContractNO) {
        this.ContractNO = ContractNO;
    }

    public String getHouseName() {
        return HouseName;
    }

    public void setHouseName(String HouseName) {
        this.HouseName = HouseName;
    }

    public String getRoomName() {
        return RoomName;
    }

    public void setRoomName(String RoomName) {
        this.RoomName = RoomName;
    }

    public String getTenantId() {
        return TenantId;
    }

    public void setTenantId(String TenantId) {
        this.TenantId = TenantId;
    }

    public String getTenantName() {
        return TenantName;
    }

    public void setTenantName(String TenantName) {
        this.TenantName = TenantName;
    }

    public String getTenantTel() {
        return TenantTel;
    }

    public void setTenantTel(String TenantTel) {
        this.TenantTel = TenantTel;
    }

    /**
     * Folds authentication into the status code. Example: Status 1 with TenantAuthentication 1
     * returns 2; Status 1 with TenantAuthentication 0 returns 1; every other Status is returned
     * unchanged.
     */
    public int getStatus() {
        if (Status == 1 && TenantAuthentication == 1) {
            return 2;
        } else {
            return Status;
        }
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public String getViewPDFUrl() {
        return ViewPDFUrl;
    }

    public void setViewPDFUrl(String ViewPDFUrl) {
        this.ViewPDFUrl = ViewPDFUrl;
    }

    public String getOprationTime() {
        return OprationTime;
    }

    public void setOprationTime(String oprationTime) {
        OprationTime = oprationTime;
    }

    public String getCancelTime() {
        return CancelTime;
    }

    public void setCancelTime(String cancelTime) {
        CancelTime = cancelTime;
    }

    public String getLandLordSignTime() {
        return LandLordSignTime;
    }

    public void setLandLordSignTime(String landLordSignTime) {
        LandLordSignTime = landLordSignTime;
    }

    public String getTenantSignTime() {
        return TenantSignTime;
    }

    public void setTenantSignTime(String tenantSignTime) {
        TenantSignTime = tenantSignTime;
    }

    public int getTenantAuthentication() {
        return TenantAuthentication;
    }

    public void setTenantAuthentication(int tenantAuthentication) {
        TenantAuthentication = tenantAuthentication;
    }

    //已发起待签署，需要提醒签署
    public boolean isNoticeTenant(){
        // Uses the raw Status, not getStatus(), so a contract with Status 1 and an authenticated
        // tenant still returns true. With Status 2 it is true only while no tenant sign time is
        // recorded (null or empty).
        return (Status == 1
                || (Status == 2 && TextUtils.isEmpty(TenantSignTime)));
    }

    //已签署，待签署，需要同意协议后签署
    public boolean isLandLordSign(){
        // True only for raw Status 2 with no landlord sign time yet (null or empty).
        return (Status == 2 && TextUtils.isEmpty(LandLordSignTime));
    }
}
