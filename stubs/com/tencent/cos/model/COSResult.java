// Stand-in for Tencent COS v4's result: code 0 is success; the local store fails with -1 and a message.
package com.tencent.cos.model;

public class COSResult {
    public int code;
    public String msg;
}
