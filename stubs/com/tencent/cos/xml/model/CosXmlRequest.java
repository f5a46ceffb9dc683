// Stand-in for Tencent COS XML's request base type.
package com.tencent.cos.xml.model;

public class CosXmlRequest {
}
