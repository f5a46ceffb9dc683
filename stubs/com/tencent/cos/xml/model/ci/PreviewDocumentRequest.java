// Stand-in for Tencent COS XML's document preview request (a page of a stored document as a picture).
package com.tencent.cos.xml.model.ci;

import com.tencent.cos.xml.model.CosXmlRequest;

public class PreviewDocumentRequest extends CosXmlRequest {

    /**
     * Keeps none of its arguments, unlike the real request, which carries them.
     */
    public PreviewDocumentRequest(String bucket, String cosPath, String localPath, int page) {
    }
}
