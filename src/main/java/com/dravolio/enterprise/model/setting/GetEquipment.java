/*
 * Holds parsed JSON whose "data" array becomes a list of RoomEquipment; objectFromData builds a
 * fresh instance with a new Gson on each call.
 */
package com.dravolio.enterprise.model.setting;

import com.dravolio.enterprise.model.RoomEquipment;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class GetEquipment implements Serializable {

    /**
     * Gson maps by field name, so the JSON key must be "data".
     */
    private List<RoomEquipment> data;

    public static GetEquipment objectFromData(String str) {
        return new Gson().fromJson(str, GetEquipment.class);
    }

    public List<RoomEquipment> getData() {
        return data;
    }

    public void setData(List<RoomEquipment> data) {
        this.data = data;
    }

}
