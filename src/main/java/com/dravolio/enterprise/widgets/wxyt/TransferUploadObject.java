/*
 * Uploads files to object storage through the COS transfer SDK, using temporary credentials cached
 * in Config. The constructor checks whether the cached credentials are missing or expired. If so,
 * it fetches fresh ones from the server asynchronously; otherwise it builds the CosXmlService and
 * TransferManager at once. upload defers itself behind the same refresh while isExpiration is set,
 * and initService runs the pending upload once the service exists. Results go out on RxBus as
 * event 554 with the access URL or event 555 with an error message.
 */
package com.dravolio.enterprise.widgets.wxyt;

import android.content.Context;
import android.text.TextUtils;

import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.UserApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.QCloudInfo;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.FileUtils;
import com.orhanobut.logger.Logger;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.ci.PreviewDocumentRequest;
import com.tencent.cos.xml.model.ci.PreviewDocumentResult;
import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.File;
import java.util.UUID;

/**
 * 控制上传文件流程的类
 */
public class TransferUploadObject {
    private COSXMLUploadTask cosxmlTask;
    private TransferManager transferManager;

    private Context context;
    private CosXmlService cosXmlService;
    /**
     * True while the cached credentials count as unusable; upload checks it and initService clears
     * it.
     */
    private boolean isExpiration;
    String bucketName = "enterprise-YOUR_APP_ID";
    String region = "ap-shanghai";
    String cosPath = "dynamicpic";
    String tmpSecretId;
    String tmpSecretKey;
    String sessionToken;
    long expiredTime;
    long startTime;

    private QCloudInfo qCloudInfo;

    public TransferUploadObject(Context context) {
        this.context = context;
        qCloudInfo = Config.getQcloudInfo();
        // Counts as expired when no expiration string is stored, or when compareByTime of the
        // current time (yyyy-MM-dd HH:mm:ss) against the stored expiration returns anything above
        // -1.
        isExpiration = TextUtils.isEmpty(qCloudInfo.getExpiration())
                || CalendarUtils.compareByTime(CalendarUtils.getDateStrByFormat("yyyy-MM-dd HH:mm:ss"), qCloudInfo.getExpiration()) > -1; // 过期
        if (isExpiration) {
            getQCloudInfo("");
        } else {
            initService("");
        }
    }

    /**
     * Requests new credentials for this bucket and region. On success the parsed QCloudInfo
     * replaces both the field and the copy in Config before the service is built. A non-empty path
     * is then uploaded; the empty string means no upload is waiting.
     */
    private void getQCloudInfo(String path) {
        UserApi.getInstance().getCosKey(bucketName, region)
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(CommonUtils.getContext()) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        qCloudInfo = QCloudInfo.objectFromData(o.toString());
                        Config.setQcloudInfo(qCloudInfo);
                        initService(path);
                    }
                });
    }

    // 初始化 TransferManger
    private void initService(String path) {
        //创建CosXmlServiceConfig对象，根据需要修改默认的配置参数
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(region)
                .isHttps(true) // 使用https请求
                .builder();

        //创建 CosXmlService 对象，实现对象存储服务各项操作.
        cosXmlService = new CosXmlService(context, serviceConfig, new ServerCredentialProvider());

        // Default transfer settings; the TransferManager built from them is what upload and down
        // both use.
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        //初始化 TransferManager
        transferManager = new TransferManager(cosXmlService, transferConfig);
        // Clearing the flag here lets the upload below go ahead instead of looping back into
        // another refresh.
        isExpiration = false;
        if (!TextUtils.isEmpty(path)) {
            upload(path);
        }
    }


    public void upload(String path) {
        if (isExpiration) {
            getQCloudInfo(path);
            return;
        }
        File file = new File(path);
        // Name becomes "[base][uuid].ext" from the parts around the last dot, for example "a.jpg"
        // gives "[a][<uuid>].jpg"; a name without a dot gets no extension.
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String fileName = "[" + (dot < 0 ? name : name.substring(0, dot)) + "]"
                + "[" + UUID.randomUUID().toString() + "]"
                + (dot < 0 ? "" : name.substring(dot));
        Logger.e(cosPath + File.separator + fileName);
        // The object key is cosPath, the file separator and the generated name, for example
        // dynamicpic/[a][<uuid>].jpg; each call puts its new task in cosxmlTask.
        final COSXMLUploadTask task = transferManager.upload(bucketName, cosPath + File.separator + fileName, path, null);
        cosxmlTask = task;

        cosxmlTask.setTransferStateListener(state -> {
        });

        cosxmlTask.setCosXmlProgressListener((complete, target) -> {
        });


        cosxmlTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                // The result is cast to the upload task result to read accessUrl, which is posted
                // as event 554; setting cosxmlTask to null afterwards leaves no task referenced.
                COSXMLUploadTask.COSXMLUploadTaskResult cOSXMLUploadTaskResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                RxBus.getDefault().post(new RxBusEvent<>(554, cOSXMLUploadTaskResult.accessUrl));
                Logger.e(cOSXMLUploadTaskResult.accessUrl);
                cosxmlTask = null;
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                // A paused task stays referenced in cosxmlTask, and any other failure clears it.
                if (task.getTaskState() != TransferState.PAUSED) {
                    cosxmlTask = null;
                }
                // When both exceptions are present the service error message wins, because it is
                // assigned last; when neither is present, event 555 carries an empty string.
                String msg = "";
                if (clientException != null) {
                    clientException.printStackTrace();
                    msg = clientException.getMessage();
                }
                if (serviceException != null) {
                    serviceException.printStackTrace();
                    msg = serviceException.getErrorMessage();
                    Logger.e(serviceException.getMessage());
                }
                RxBus.getDefault().post(new RxBusEvent<>(555, msg));
            }

        });
    }

    public void down(String cosPath) {
        // The file is saved at the path from FileUtils.createPath; the callbacks below do nothing
        // beyond printing the stack traces of failures.
        String savePath = FileUtils.createPath();

        // Downloads the object at the given cosPath.
        COSXMLDownloadTask downloadTask = transferManager.download(context, bucketName, cosPath, savePath);

        downloadTask.setCosXmlProgressListener((complete, target) -> {
        });

        downloadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                COSXMLDownloadTask.COSXMLDownloadTaskResult cOSXMLDownloadTaskResult = (COSXMLDownloadTask.COSXMLDownloadTaskResult) result;
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                if (clientException != null) {
                    clientException.printStackTrace();
                } else {
                    serviceException.printStackTrace();
                }
            }
        });

        downloadTask.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {

            }
        });

    }


    public void preview(String docPath) {
        // Requests page 1 of the document's preview with "localdownloadpath" as the local target;
        // it uses cosXmlService, which is set only in initService.
        PreviewDocumentRequest request = new PreviewDocumentRequest(bucketName, docPath, "localdownloadpath", 1);
        cosXmlService.previewDocumentAsync(request, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                PreviewDocumentResult documentResult = (PreviewDocumentResult) result;
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                if (clientException != null) {
                    clientException.printStackTrace();
                } else {
                    serviceException.printStackTrace();
                }
            }
        });
    }

    /**
     * An inner, non-static class, so it can read qCloudInfo and write the keys into the outer
     * fields. The SDK calls fetchNewCredentials when it needs credentials, and each call reads
     * whatever qCloudInfo holds at that moment, so a refresh through getQCloudInfo is picked up on
     * the next fetch.
     */
    public class ServerCredentialProvider extends BasicLifecycleCredentialProvider {
        @Override
        protected QCloudLifecycleCredentials fetchNewCredentials() {
            // 使用已缓存的临时密钥信息构造凭证
            tmpSecretId = qCloudInfo.getCredentials().getTmpSecretId();
            tmpSecretKey = qCloudInfo.getCredentials().getTmpSecretKey();
            sessionToken = qCloudInfo.getCredentials().getSessionToken();
            expiredTime = qCloudInfo.getExpiredTime();
            startTime = qCloudInfo.getStartTime();
            return new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime);
        }
    }
}
