/*
 * Extends the room data with three config ids: layout, fee and equipment. getCfgId and setCfgId
 * let callers address each id by a type constant, so one code path can serve all three. isAddBtn
 * marks a placeholder entry whose room name is the literal "添加". getDepositFees and getOtherFees
 * split the inherited fee list by type code through RoomUtils.getFeeItemsByType.
 */
package com.dravolio.enterprise.model;

import android.text.TextUtils;

import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.model.room.GetRoomInfo;

import java.util.ArrayList;
import java.util.List;

public class RoomConfigInfo extends GetRoomInfo {

    /**
     * Type keys accepted by getCfgId and setCfgId; each selects one of the three id fields.
     */
    public static final int CfgLayout = 1, CfgFee = 2, CfgEquip = 3;

    private int layoutCfgId;
    private int feeCfgId;
    private int equipCfgId;
    private String applyRooms;

    public int getLayoutCfgId() {
        return layoutCfgId;
    }

    public void setLayoutCfgId(int layoutCfgId) {
        this.layoutCfgId = layoutCfgId;
    }

    public int getFeeCfgId() {
        return feeCfgId;
    }

    public void setFeeCfgId(int feeCfgId) {
        this.feeCfgId = feeCfgId;
    }

    public int getEquipCfgId() {
        return equipCfgId;
    }

    public void setEquipCfgId(int equipCfgId) {
        this.equipCfgId = equipCfgId;
    }

    public String getApplyRooms() {
        return applyRooms;
    }

    public void setApplyRooms(String applyRooms) {
        this.applyRooms = applyRooms;
    }

    /**
     * Returns 0 for any type other than the three constants, the same value an unset id has.
     */
    public int getCfgId(int type) {
        int ret = 0;
        switch (type) {
            case CfgLayout:
                ret = layoutCfgId;
                break;
            case CfgFee:
                ret = feeCfgId;
                break;
            case CfgEquip:
                ret = equipCfgId;
                break;
        }
        return ret;
    }

    /**
     * A type other than the three constants is ignored, and no field changes.
     */
    public void setCfgId(int type, int id) {
        switch (type) {
            case CfgLayout:
                layoutCfgId = id;
                break;
            case CfgFee:
                feeCfgId = id;
                break;
            case CfgEquip:
                equipCfgId = id;
                break;
        }
    }

    public boolean isAddBtn() {
        // The emptiness check comes first, so a null room name returns false instead of throwing.
        return !TextUtils.isEmpty(getRoomName()) && getRoomName().equals("添加");
    }

    //获取押金
    public List<FeeInfo> getDepositFees() {
        List<FeeInfo> fees = getFees();
        // A null fee list yields a new empty list, so callers never receive null.
        if (fees == null) return new ArrayList<>();
        return RoomUtils.getFeeItemsByType(fees, 2);
    }

    //获取除押金外的其它信息
    public List<FeeInfo> getOtherFees() {
        List<FeeInfo> fees = getFees();
        if (fees == null) return new ArrayList<>();
        // The result lists type 1 fees first, then type 0, then type 3; type 2 goes to
        // getDepositFees, and no other type code is requested by either method.
        List<FeeInfo> list = RoomUtils.getFeeItemsByType(fees, 1);
        list.addAll(RoomUtils.getFeeItemsByType(fees, 0));
        list.addAll(RoomUtils.getFeeItemsByType(fees, 3));
        return list;
    }


}
