/*
 * Describes one furniture or appliance entry for a room or lease, with a count, a list of per-item
 * prices and an edit status string. getTotal adds up the price list, and getCountStr builds the
 * display label for the count.
 */
package com.dravolio.enterprise.model;

import java.util.List;

/**
 * 房间配置（家具家电）：price 为每件的价格，count 为件数
 */
public class RoomEquipment extends BaseBean {

    private int equipmentId;
    private String equipmentName;
    private int roomEquipmentId;
    /**
     * Of the three ids, only leaseEquipmentId can be set.
     */
    private int leaseEquipmentId;
    private int systemData;    // 非 0 为系统预设
    private int count;
    private List<Double> price;
    private String status;    // add、upd、del

    public String getCountStr() {
        // Concatenates a fixed label with the count, so count 3 gives that label followed by "3".
        return "数量" + count;
    }

    /**
     * 各件价格之和。
     */
    public double getTotal() {
        // Sums each listed price regardless of count, so [100.0, 50.5] gives 150.5; a null list
        // gives 0.
        double total = 0;
        if (price != null) {
            for (Double p : price) {
                total += p;
            }
        }
        return total;
    }

    public int getEquipmentId() {
        return equipmentId;
    }

    public String getEquipmentName() {
        return equipmentName;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public int getRoomEquipmentId() {
        return roomEquipmentId;
    }

    public int getLeaseEquipmentId() {
        return leaseEquipmentId;
    }

    public void setLeaseEquipmentId(int leaseEquipmentId) {
        this.leaseEquipmentId = leaseEquipmentId;
    }

    public int getSystemData() {
        return systemData;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Double> getPrice() {
        return price;
    }

    public void setPrice(List<Double> price) {
        this.price = price;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
