// Stand-in for Tencent COS v4's upload result: where the stored object can be read.
package com.tencent.cos.model;

public class PutObjectResult extends COSResult {
    public String source_url;
}
