/*
 * Wraps the list of WasteBook entries that objectFromData reads from a JSON object's "list" key.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class WasteBooks implements Serializable {

    /**
     * Serializing this object succeeds only if every WasteBook element is itself Serializable.
     */
    private List<WasteBook> list;

    public static WasteBooks objectFromData(String str) {

        return new Gson().fromJson(str, WasteBooks.class);
    }


    public List<WasteBook> getList() {
        return list;
    }

    public void setList(List<WasteBook> list) {
        this.list = list;
    }


}
