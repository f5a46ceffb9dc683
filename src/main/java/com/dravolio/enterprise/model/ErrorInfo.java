/*
 * Error code and message parsed from a server response by Gson.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 接口错误信息：errCode 非 0 为失败
 */
public class ErrorInfo implements Serializable {

    private int errCode;
    private String errMsg;

    /**
     * A missing errCode key leaves 0, which counts as success.
     */
    public static ErrorInfo objectFromData(String str) {
        return new Gson().fromJson(str, ErrorInfo.class);
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
