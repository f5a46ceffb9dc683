/*
 * Wraps a JSON object whose mainAccounts array Gson parses into a list of Company, built from a
 * JSON string by objectFromData.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.util.List;

public class MainAccounts {

    public static MainAccounts objectFromData(String str) {
        return new Gson().fromJson(str, MainAccounts.class);
    }


    private List<Company> mainAccounts;

    public List<Company> getMainAccounts() {
        return mainAccounts;
    }

    public void setMainAccounts(List<Company> mainAccounts) {
        this.mainAccounts = mainAccounts;
    }

}
