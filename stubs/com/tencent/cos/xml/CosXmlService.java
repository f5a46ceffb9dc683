// Stand-in for Tencent COS XML's service (cloud storage): objects live in a folder on this machine, files/cos/<bucket>/<cos path>; no keys are checked.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.ci.PreviewDocumentRequest;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;

import java.io.File;

public class CosXmlService {

    private final File root;

    public CosXmlService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider credentialProvider) {
        root = new File(context.getFilesDir(), "cos");
    }

    /**
     * Where the local store keeps an object.
     */
    public File getObjectFile(String bucket, String cosPath) {
        return new File(root, bucket + "/" + cosPath);
    }

    /**
     * Turning document pages into pictures is the cloud's work; the local store answers that it cannot.
     */
    public void previewDocumentAsync(PreviewDocumentRequest request, CosXmlResultListener listener) {
        listener.onFail(request, new CosXmlClientException("本地存储不支持文档预览"), null);
    }
}
