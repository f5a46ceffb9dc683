// Stand-in for Tencent COS v4's client (cloud storage): keeps each object in a folder on this machine (files/cos/<bucket>/<cos path>) and answers through the request's listener with a file:// URL.
package com.tencent.cos;

import android.content.Context;
import android.net.Uri;

import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.IUploadTaskListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class COSClient {

    private final File root;

    /**
     * appId, config and persistenceId are ignored here, whereas the real COS client needs them to
     * reach the service.
     */
    public COSClient(Context context, String appId, COSConfig config, String persistenceId) {
        root = new File(context.getFilesDir(), "cos");
    }

    /**
     * Stores the object on the calling thread, reporting progress chunk by chunk.
     */
    public void putObject(PutObjectRequest request) {
        IUploadTaskListener listener = request.getListener();
        File target = new File(root, request.getBucket() + "/" + request.getCosPath());
        if ("1".equals(request.getInsertOnly()) && target.exists()) {
            listener.onFailed(request, failure("对象已存在"));
            return;
        }
        byte[] data = request.getDataByte();
        if (data == null && request.getSrcPath() == null) {
            listener.onFailed(request, failure("没有要上传的内容"));
            return;
        }
        long total = data != null ? data.length : new File(request.getSrcPath()).length();
        target.getParentFile().mkdirs();
        try (InputStream in = data != null ? new ByteArrayInputStream(data) : new FileInputStream(request.getSrcPath());
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                listener.onProgress(request, done, total);
            }
        } catch (IOException e) {
            target.delete();
            listener.onFailed(request, failure("上传失败：" + e.getMessage()));
            return;
        }
        PutObjectResult result = new PutObjectResult();
        result.source_url = Uri.fromFile(target).toString();
        listener.onSuccess(request, result);
    }

    private static COSResult failure(String msg) {
        COSResult result = new COSResult();
        result.code = -1;
        result.msg = msg;
        return result;
    }
}
