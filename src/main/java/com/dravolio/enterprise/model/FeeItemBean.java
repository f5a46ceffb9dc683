/*
 * Wraps a JSON object's data array as a list of FeeInfo, parsed in one Gson call; an absent key
 * leaves it null.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * 费用项目设置实体类
 */
public class FeeItemBean {

	private List<FeeInfo> data;

	public static FeeItemBean objectFromData(String str) {

		return new Gson().fromJson(str, FeeItemBean.class);
	}

	public List<FeeInfo> getData() {
		return data;
	}

	public void setData(List<FeeInfo> data) {
		this.data = data;
	}
}
