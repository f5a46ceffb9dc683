// Stand-in for Tencent COS XML's transfer manager: uploads copy a file into the local store, downloads copy a stored object out, both on the calling thread.
package com.tencent.cos.xml.transfer;

import android.content.Context;
import android.net.Uri;

import com.tencent.cos.xml.CosXmlService;

import java.io.File;

public class TransferManager {

    private final CosXmlService service;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
    }

    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        File target = service.getObjectFile(bucket, cosPath);
        COSXMLUploadTask.COSXMLUploadTaskResult result = new COSXMLUploadTask.COSXMLUploadTaskResult();
        result.accessUrl = Uri.fromFile(target).toString();
        COSXMLUploadTask task = new COSXMLUploadTask();
        task.copy(new File(srcPath), target, result);
        return task;
    }

    /**
     * Saves the object into the folder savePath under its own name.
     */
    public COSXMLDownloadTask download(Context context, String bucket, String cosPath, String savePath) {
        File source = service.getObjectFile(bucket, cosPath);
        COSXMLDownloadTask task = new COSXMLDownloadTask();
        task.copy(source, new File(savePath, source.getName()), new COSXMLDownloadTask.COSXMLDownloadTaskResult());
        return task;
    }
}
