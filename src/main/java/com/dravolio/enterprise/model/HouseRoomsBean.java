/*
 * Holds the rooms of one property as parsed by Gson and builds filtered views of them. Each call
 * to the many-argument getRooms copies the stored list into a fresh list, first chosen by rental
 * status, then narrows it with optional filters that each keep only rooms meeting one condition,
 * so active filters combine as AND. The stored list itself is never modified by filtering, while
 * the no-argument getter hands it out directly.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的楼盘下房间信息
 */

public class HouseRoomsBean extends BaseBean {

    /**
     * Filled by Gson from the JSON key "rooms"; getRooms(...) needs it non-null, since both addAll
     * and the for-each loops would throw a NullPointerException on null.
     */
    private List<RoomInfo> rooms;

    public static HouseRoomsBean objectFromData(String str) {
        return new Gson().fromJson(str, HouseRoomsBean.class);
    }

    /**
     * 过滤
     * @param roomType 0：空置、已租、预定在同一页；1：空置 2：已租
     * @param layoutIds 选中的户型
     * @param isDirty 是否显示脏房
     * @param isRemodel 是否显示装修
     * @param isNoCheckin 是否显示无手续
     * @param isNoRenew 是否显示无续约
     * @param isReserve 是否显示预定
     * @param isBill 是否显示有未读账单
     * @param isLease 是否显示租期内
     * @param isUncollected 是否显示有逾期账单
     */
    public List<RoomInfo> getRooms(int roomType, List<Integer> layoutIds, int isDirty, int isRemodel,
                                   int isNoCheckin, int isNoRenew, int isReserve, int isBill, int isLease, int isUncollected) {
        // A new list is built on every call, so removals below never touch the stored rooms list.
        List<RoomInfo> list = new ArrayList<>();
        // Declared but never read or filled anywhere in this method.
        List<RoomInfo> alreadyList = new ArrayList<>();
        //选择房间状态
        if (roomType == 0) {
            list.addAll(rooms);
        } else if (roomType == 1) {
            //空置
            for (RoomInfo model : rooms) {
                if (model.getRentalStatus() == 0) {
                    list.add(model);
                }
            }
        } else if (roomType == 2) {
            //已租
            for (RoomInfo model : rooms) {
                if (model.getRentalStatus() == 1) {
                    list.add(model);
                }
            }
        }
        //选择户型
        if (layoutIds.size() > 0) {
            // Walking from the end backwards keeps the indices of not-yet-visited entries valid
            // after each removal.
            for (int i = list.size()-1;i>=0;i--) {
                if (!layoutIds.contains(list.get(i).getLayoutId())) {
                    list.remove(i);
                }
            }
        }
        //脏房
        if (isDirty == 1) {
            for (int i=list.size()-1;i>=0;i--) {
                RoomInfo model = list.get(i);
                if (model.getDirtyStatus() != 1) {
                    list.remove(model);
                }
            }
        }
        //装修
        if (isRemodel == 1) {
            for (int i=list.size()-1;i>=0;i--) {
                RoomInfo model = list.get(i);
                if (model.getRemodelStatus() != 1) {
                    list.remove(model);
                }
            }
        }
        //无手续
        if (isNoCheckin == 1) {
            for (int i=list.size()-1;i>=0;i--) {
                RoomInfo model = list.get(i);
                if (model.getNoCheckinStatus() != 1) {
                    list.remove(model);
                }
            }
        }
        //无续约
        if (isNoRenew == 1) {
            for (int i=list.size()-1;i>=0;i--) {
                RoomInfo model = list.get(i);
                if (model.getNoRenewStatus() != 1) {
                    list.remove(model);
                }
            }
        }
        //预定中
        if (isReserve == 1) {
            for (int i=list.size()-1;i>=0;i--) {
                RoomInfo model = list.get(i);
                if (model.getReserveStatus() != 1) {
                    list.remove(model);
                }
            }
        }
        //有未读账单
        if (isBill == 1) {
            for (int i=list.size()-1;i>=0;i--) {
                RoomInfo model = list.get(i);
                // Keeps rooms whose bill status is 1 or more, so any positive value counts, not
                // just 1.
                if (model.getBillStatus() < 1) {
                    list.remove(model);
                }
            }
        }
        //租期内
        if (isLease == 1) {
            for (int i=list.size()-1;i>=0;i--) {
                RoomInfo model = list.get(i);
                // Keeps every room whose lease status is not 0.
                if (model.getLeaseStatus() == 0) {
                    list.remove(model);
                }
            }
        }
        //有逾期账单
        if (isUncollected == 1) {
            for (int i=list.size()-1;i>=0;i--) {
                RoomInfo model = list.get(i);
                if (model.getUncollectedBill() != 0 || model.getRentalStatus() == 0) {
                    list.remove(model);
                }
            }
        }

        return list;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made by the caller show up in
     * this bean.
     */
    public List<RoomInfo> getRooms() {
        return rooms;
    }

    public void setRooms(List<RoomInfo> rooms) {
        this.rooms = rooms;
    }
}
