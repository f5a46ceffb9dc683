// Stand-in for Tencent COS XML's transfer task: the copy is over when TransferManager hands the task back, so each listener set on it hears the outcome at once.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class COSXMLTask {

    private TransferState state = TransferState.IN_PROGRESS;
    private long bytes;
    private CosXmlResult result;
    private CosXmlClientException error;

    /**
     * Copies the object, then keeps what the listeners are to hear: the result on success, an error otherwise.
     */
    void copy(File from, File to, CosXmlResult success) {
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                bytes += n;
            }
            result = success;
            state = TransferState.COMPLETED;
        } catch (IOException e) {
            to.delete();
            error = new CosXmlClientException(e.getMessage());
            state = TransferState.FAILED;
        }
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        // A failed copy reports no progress at all, and a finished one reports once, unlike the
        // real task, which reports while bytes move.
        if (state == TransferState.COMPLETED) listener.onProgress(bytes, bytes);
    }

    /**
     * The request is null: callers never ask the stand-in for one.
     */
    public void setCosXmlResultListener(CosXmlResultListener listener) {
        if (result != null) {
            listener.onSuccess(null, result);
        } else {
            listener.onFail(null, error, null);
        }
    }

    public void setTransferStateListener(TransferStateListener listener) {
        listener.onStateChanged(state);
    }

    public TransferState getTaskState() {
        return state;
    }
}
