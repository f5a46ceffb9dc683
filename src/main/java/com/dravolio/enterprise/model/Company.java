/*
 * One main-account company under a phone number, with its user id; BaseBean supplies the checked
 * state for picking it.
 */
package com.dravolio.enterprise.model;

/**
 * 手机号下的主账号公司
 */
public class Company extends BaseBean {

    private int userId;
    private String companyName;

    public int getUserId() {
        return userId;
    }

    public String getCompanyName() {
        return companyName;
    }
}
