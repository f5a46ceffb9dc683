/*
 * Holds parsed JSON whose "data" array becomes a list of RoomLayoutInfo; objectFromData builds a
 * fresh instance with a new Gson on each call.
 */
package com.dravolio.enterprise.model.setting;

import com.dravolio.enterprise.model.RoomLayoutInfo;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class GetRoomLayout implements Serializable {

    /**
     * Gson fills this by field name from the JSON key "data".
     */
    private List<RoomLayoutInfo> data;

    public static GetRoomLayout objectFromData(String str) {
        return new Gson().fromJson(str, GetRoomLayout.class);
    }

    public List<RoomLayoutInfo> getData() {
        return data;
    }

    public void setData(List<RoomLayoutInfo> data) {
        this.data = data;
    }

}
