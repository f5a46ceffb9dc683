// Stand-in for Tencent COS v4's client settings: the region endpoint means nothing to the local store.
package com.tencent.cos;

public class COSConfig {

    public void setEndPoint(String endPoint) {
    }
}
