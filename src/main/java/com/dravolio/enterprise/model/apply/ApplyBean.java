/*
 * Pairs a list of ApplyInfo records with summary counts, all filled by objectFromData from one
 * JSON object whose keys match the field names. Nothing here computes the counts.
 */
package com.dravolio.enterprise.model.apply;

import com.dravolio.enterprise.model.ApplyInfo;
import com.google.gson.Gson;

import java.util.List;

public class ApplyBean {

    /**
     * The five counts are taken exactly as the JSON gives them. They are not checked against each
     * other or against list.size(), so a maintainer must not assume that count equals list.size()
     * or that the sub-counts add up.
     */
    private int count;
    private int waitCount;
    private int processedCount;
    private int passCount;
    private int noPassCount;
    private List<ApplyInfo> list;


    public static ApplyBean objectFromData(String str) {

        return new Gson().fromJson(str, ApplyBean.class);
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ApplyInfo> getList() {
        return list;
    }

    public void setList(List<ApplyInfo> list) {
        this.list = list;
    }

    public int getWaitCount() {
        return waitCount;
    }

    public void setWaitCount(int waitCount) {
        this.waitCount = waitCount;
    }

    public int getProcessedCount() {
        return processedCount;
    }

    public void setProcessedCount(int processedCount) {
        this.processedCount = processedCount;
    }

    public int getPassCount() {
        return passCount;
    }

    public void setPassCount(int passCount) {
        this.passCount = passCount;
    }

    public int getNoPassCount() {
        return noPassCount;
    }

    public void setNoPassCount(int noPassCount) {
        this.noPassCount = noPassCount;
    }
}
