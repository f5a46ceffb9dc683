// Stand-in for Tencent COS v4's upload request: the object's bucket and path, its content (a file or bytes) and the listener to answer.
package com.tencent.cos.model;

import com.tencent.cos.task.listener.IUploadTaskListener;

public class PutObjectRequest extends COSRequest {

    private String bucket;
    private String cosPath;
    private String insertOnly;
    private String srcPath;
    private byte[] dataByte;
    private IUploadTaskListener listener;

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getBucket() {
        return bucket;
    }

    public void setCosPath(String cosPath) {
        this.cosPath = cosPath;
    }

    public String getCosPath() {
        return cosPath;
    }

    /**
     * "1": do not overwrite an object already at the path.
     */
    public void setInsertOnly(String insertOnly) {
        this.insertOnly = insertOnly;
    }

    public String getInsertOnly() {
        return insertOnly;
    }

    /**
     * The local store checks no signature.
     */
    public void setSign(String sign) {
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setDataByte(byte[] dataByte) {
        this.dataByte = dataByte;
    }

    public byte[] getDataByte() {
        return dataByte;
    }

    public void setListener(IUploadTaskListener listener) {
        this.listener = listener;
    }

    public IUploadTaskListener getListener() {
        return listener;
    }
}
