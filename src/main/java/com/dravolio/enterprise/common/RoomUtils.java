/*
 * Turns numeric room, rent-cycle, settlement and fee codes into display labels, and picks fee
 * items or room names out of model lists. getSettlementIdx maps a settlement code to a one-based
 * position in Config.settlementUnits, and getRealSettlementUnit maps that position back, so the
 * two are inverses for codes 0 to 5. getSettlementUnit builds on that lookup and is reused by the
 * rent and unit label methods, while getFeeUnit indexes Config.feeUnits directly.
 */
package com.dravolio.enterprise.common;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomUtils {
    public static final String ADD = "add";
    public static final String UPD = "upd";
    public static final String DEL = "del";

    public static String getRoomType(int room, int harm, int toilet) {
        // When both the bedroom and living-room counts are zero, a fixed label is returned and the
        // toilet count is ignored. Otherwise each count is followed by its unit string, so 2, 1, 1
        // gives "2", the bedroom unit, "1", the living-room unit, "1", the toilet unit.
        if (room == 0 && harm == 0) {
            return "无户型";
        }
        String houseType = room + CommonUtils.getString(R.string.text_unit_bedRoom);
        houseType += harm + CommonUtils.getString(R.string.text_unit_livingRoom);
        houseType += toilet + CommonUtils.getString(R.string.text_unit_toilets);
        return houseType;
    }



    public static String getRentCycle(int front, int back, int settlement) {
        // Settlement 4 returns a fixed label, and a zero front count gives the custom-deposit
        // wording. Otherwise back is the pay count and front the deposit count, each followed by
        // the settlement unit, so front 1, back 3 reads pay 3, deposit 1.
        if (settlement == 4) {
            return "1次付清押金自定义";
        }
        if (front == 0) {
            return "付" + back + getSettlementUnit(settlement) + "押金自定义";
        }
        return "付" + back + getSettlementUnit(settlement) + "押" + front + getSettlementUnit(settlement);
    }

    public static String getRentUnit(int settlement) {
        return getSettlementUnit(settlement) + CommonUtils.getString(R.string.text_rent);
    }

    public static String getRentCycleUnit(int settlement) {
        if (settlement == 4) {
            return "总租金";
        }
        return StringUtils.formatStr(R.string.text_rent_month, getSettlementUnit(settlement));
    }

    /**
     * 获取单位
     * @param settlement 结算类型：月，日，无周期
     * @return 单位
     */
    public static String getUnit(int mode, int settlement) {
        // Settlement 99 gives an empty unit whatever the mode. Mode 1 appends the fee unit, mode 0
        // appends the settlement unit except for settlements 0 and 4, and any other mode keeps the
        // bare currency unit.
        if (settlement == 99) {
            return "";
        }
        String unit = CommonUtils.getString(R.string.text_unit_rmb);
        if (mode == 1) {
            unit += "/" + getFeeUnit(settlement);
        } else if (mode == 0) {
            if (settlement != 4 && settlement != 0) {
                unit += "/" + getSettlementUnit(settlement);
            }
        }


        return unit;
    }

    /**
     * 获取房间某项类型费用
     * @param list 费用列表
     * @param feeType 费用类型
     * @return 返回费用列表
     */
    public static List<FeeInfo> getFeeItemsByType(List<FeeInfo> list, int feeType) {
        List<FeeInfo> items = new ArrayList<>();
        // A null list gives an empty list; matching items keep their order and are the same
        // objects as in the input.
        if (list != null) {
            for (FeeInfo item : list) {
                if (item.getFeeType() == feeType) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    public static String getFeeUnit(int settlement) {
        if (settlement >= 3) {
            return "";
        }

        return Config.feeUnits[settlement];
    }

    public static String getSettlementUnit(int settlement) {
        if (settlement == 0) {
            return "";
        }
        // Zero has no unit; any other code becomes a one-based position and is shifted down by
        // one, so 1 reads slot 0, 5 maps to 3 and reads slot 2, and 3 maps to 4 and reads slot 3.
        int idx = getSettlementIdx(settlement) - 1;
        return Config.settlementUnits[idx];
    }

    /**
     * 合同上房源获取
     */
    public static String getContractHouse(List<RoomInfo> rooms) {
        if (rooms.size() == 0) {
            return "";
        }
        RoomInfo roomInfo = rooms.get(0);
        String houseName = roomInfo.getHouseName() + "-";
        // A first room with id 0 stands for the whole house, so a fixed label follows the house
        // name. Otherwise at most the first two room names are joined, and a trailing marker is
        // added whenever there is more than one room, so rooms A, B, C of house H give H-A、B plus
        // that marker.
        if (roomInfo.getRoomId() == 0) {
            houseName += "整栋";
        } else {
            int loopNum = 1;
            if(rooms.size() > 1) {
                loopNum = 2;
            }
            for (int i = 0; i < loopNum; i++) {
                houseName += rooms.get(i).getRoomName();
                if (i < loopNum - 1) {
                    houseName += "、";
                }
            }
            houseName += rooms.size() > 1 ? "等" : "";
        }
        return houseName;
    }

    /**
     * 获取所有房间名称
     */
    public static String getAllContractRoom(List<RoomInfo> rooms) {
        String houseName = "";
        for (int i = 0; i < rooms.size(); i++) {
            houseName += rooms.get(i).getRoomName();
            if (i < rooms.size() - 1) {
                houseName += "、";
            }

        }
        return houseName;
    }

    public static String getElevator(int elevator,int isLift) {
        if(elevator==0){
            return  isLift == 0 ? "电梯" : "(电梯)";
        }else{
            return  isLift == 0 ?"楼梯" : "(楼梯)";
        }

    }


    /**
     * 获得真实周期单位
     */
    public static int getRealSettlementUnit(int settlement) {
        if (settlement >= 3) {
            if (settlement == 3) {
                settlement = 5;
            } else {
                settlement -= 1;
            }
        }
        return settlement;
    }

    public static int getSettlementIdx(int settlement) {
        if (settlement >= 3) {
            if (settlement == 5) {
                settlement = 3;
            } else {
                settlement += 1;
            }
        }
        return settlement;
    }

}
