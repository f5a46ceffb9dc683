// Stand-in for Tencent COS XML's upload task; its result carries the stored object's file:// URL.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.model.CosXmlResult;

public class COSXMLUploadTask extends COSXMLTask {

    public static class COSXMLUploadTaskResult extends CosXmlResult {
        public String accessUrl;
    }
}
