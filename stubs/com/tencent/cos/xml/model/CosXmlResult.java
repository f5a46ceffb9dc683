// Stand-in for Tencent COS XML's result base type.
package com.tencent.cos.xml.model;

public class CosXmlResult {
}
