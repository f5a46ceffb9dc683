package com.dravolio.enterprise.common;

/**
 * 常量
 */
public final class Constants {
    /**
     * 存储SharedPreferences对应的xml的key
     */
    public static final String GestureSet = "com.dravolio.enterprise.Constants.GestureSet";

    /**
     * 点的正常状态
     */
    public static final int POINT_STATE_NORMAL = 20;

    /**
     * 点被选中状态
     */
    public static final int POINT_STATE_SELECTED = 21;

    /**
     * 手势错误的状态
     */
    public static final int POINT_STATE_WRONG = 22;
}
