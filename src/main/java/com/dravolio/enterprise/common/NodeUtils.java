/*
 * Declares fixed string codes as constants, so callers can refer to node codes by name.
 */
package com.dravolio.enterprise.common;

/**
 * 权限节点
 */
public class NodeUtils {

    public static final String NODE_HOUSE_ADD = "1001";// 房源添加

    public static final String NODE_ROOM_EDIT = "1002";// 房间编辑

    public static final String NODE_LEASE_ADD = "1003";// 添加租客


}
