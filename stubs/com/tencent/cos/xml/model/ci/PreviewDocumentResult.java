// Stand-in for Tencent COS XML's document preview result; the local store never makes one.
package com.tencent.cos.xml.model.ci;

import com.tencent.cos.xml.model.CosXmlResult;

public class PreviewDocumentResult extends CosXmlResult {
}
