/*
 * Record of one smart lock password: its id, name, two separate text fields state and status, and
 * begin and end text; only state has a setter, so it is the one field that can change after
 * creation.
 */
package com.dravolio.enterprise.model.room;

import java.io.Serializable;

/**
 * 智能门锁密码
 */
public class LockPasswordsInfo implements Serializable {

    private int id;
    private String name;
    private String state;
    private String status;
    private String begin;
    private String end;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStatus() {
        return status;
    }

    public String getBegin() {
        return begin;
    }

    public String getEnd() {
        return end;
    }
}
