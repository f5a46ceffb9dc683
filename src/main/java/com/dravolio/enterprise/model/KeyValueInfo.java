/*
 * Generic key/value holder whose four constructors each fill one kind of key (int or string) and
 * either a text value or a typed data payload. Fields left unset keep their defaults.
 */
package com.dravolio.enterprise.model;

import com.dravolio.enterprise.utils.CommonUtils;

/**
 * k-v类
 */

public class KeyValueInfo<T> extends BaseBean{
    public int key;
    public String keyStr;
    public String value;
    public T data ;

    public KeyValueInfo(int key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * The string resource is looked up once, when the object is built, through
     * CommonUtils.getString.
     */
    public KeyValueInfo(int key, int stringId) {
        this.key = key;
        this.value = CommonUtils.getString(stringId);
    }

    public KeyValueInfo(String key, String value) {
        this.keyStr = key;
        this.value = value;
    }
    public KeyValueInfo( int key,T data) {
        this.key = key;
        this.data = data;
    }
}
