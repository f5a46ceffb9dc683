// Stand-in for Tencent COS v4's request base type.
package com.tencent.cos.model;

public class COSRequest {
}
