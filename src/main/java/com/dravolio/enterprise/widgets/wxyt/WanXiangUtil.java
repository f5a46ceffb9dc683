/*
 * Uploads one or more images to a COS bucket with the older COS client, signing each request with
 * a sign string cached in Config and in a static field. upLoad starts with images[index]; if no
 * sign is cached it first fetches one from the server and then calls upLoad again. In a batch,
 * each finished or failed upload moves index forward through sendNextPic until the last item posts
 * event 533. A one-image list instead posts 529 on success or 531 on failure, and a failure with
 * code -59 fetches a new sign and retries the same image.
 */
package com.dravolio.enterprise.widgets.wxyt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.UserApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.utils.BitmapUtils;
import com.orhanobut.logger.Logger;
import com.tencent.cos.COSClient;
import com.tencent.cos.COSConfig;
import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.IUploadTaskListener;

import java.util.ArrayList;
import java.util.UUID;

/**
 * description: 腾讯云图片处理
 */

public class WanXiangUtil {

    private Context mContext;
    /**
     * Set to true only by the one-image constructor, which sends the file as it is; otherwise the
     * image is compressed into bytes first.
     */
    private boolean isUploadFile;

    private static String CI_APP_ID = "YOUR_APP_ID";
    private static String CI_BUNCKET_NAME = "enterprise";

    // 发送
    private ArrayList<ImageInfo> images;
    private int index = 0;
    /**
     * Static, so every instance shares the last sign; each constructor reloads it from Config.
     */
    private static String sign = "";
    /**
     * Target height and width for compression by size; only the list constructor sets them, to
     * 1920 by 1080.
     */
    private float hh, ww;

    /**
     * 上传一张小图
     *
     * @param mContext context
     * @param imageInfo 照片
     */
    public WanXiangUtil(Context mContext, ImageInfo imageInfo) {
        this.mContext = mContext;
        this.images = new ArrayList<>();
        images.add(imageInfo);
        isUploadFile = true;
        sign = Config.getWxSign();
    }

    /**
     * 照相上传
     *
     * @param mContext    context
     * @param imagesPaths 照片
     * @param imageInfo   单张照片
     */
    public WanXiangUtil(Context mContext, ArrayList<ImageInfo> imagesPaths, ImageInfo imageInfo) {
        this.mContext = mContext;
        // A non-null single image takes priority over the list.
        if (imageInfo != null) {
            this.images = new ArrayList<>();
            images.add(imageInfo);
        } else {
            this.images = imagesPaths;
        }
        hh = 1920.0F;
        ww = 1080;
        sign = Config.getWxSign();
    }

    public void upLoad() {
        // The empty-string check sends the first upload through getNewSign whenever no sign has
        // been cached yet.
        if ("".equals(sign)) {
            getNewSign();
        } else {
            sendPicture(images.get(index));
        }
    }

    public void sendPicture(ImageInfo imageInfo) {
        // 1.初始化 COSClient,
        COSConfig config = new COSConfig();
        config.setEndPoint("sh");
        COSClient cosClient = new COSClient(mContext, CI_APP_ID, config, null);
        String filePath = imageInfo.getPath();
        Logger.e("上传图片" + filePath);
        com.tencent.cos.model.PutObjectRequest putObjectRequest = new com.tencent.cos.model.PutObjectRequest();
        // 2.初始化 PutObjectRequest
        putObjectRequest.setBucket(CI_BUNCKET_NAME);            /* 存储空间*/
        putObjectRequest.setInsertOnly("1");                    /* 可选的操作，是否覆盖上传,1:不覆盖 0：覆盖*/
        putObjectRequest.setSign(sign);
        // 设置 cos_path, 即 cos 上存储的路径
        putObjectRequest.setCosPath("/dynamicpic/aaa" + UUID.randomUUID().toString() + ".jpg");

        if (isUploadFile) {
            // 设置 srcPath
            putObjectRequest.setSrcPath(filePath);
        } else {
            // 长图按大小压缩，其余按尺寸压缩
            byte[] bytes;
            // Long images are decoded and compressed through compressImage with 500; other images
            // go through compressImageByUrl with the 1920x1080 bounds and 300.
            if (BitmapUtils.isLongPic(filePath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                bytes = BitmapUtils.compressImage(bitmap, 500);
            } else {
                bytes = BitmapUtils.compressImageByUrl(filePath, hh, ww, 300);
            }
            Logger.e("上传图片size" + bytes);
            // 设置 dataByte, 即上传的内容
            putObjectRequest.setDataByte(bytes);
        }

        //5.设置上传回调监听器
        putObjectRequest.setListener(new IUploadTaskListener() {
            @Override
            public void onProgress(COSRequest cosRequest, long l, long l1) {
                //上传进度
                imageInfo.setUpLoadStatus(1);
                // The division is done in double so the ratio isn't lost to integer division; for
                // example, 512 of 2048 bytes gives 25.
                imageInfo.setProgress((int) (100 * (double) l / l1));
            }

            @Override
            public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
                //上传成功
                PutObjectResult putObjectResult = (PutObjectResult) cosResult;
                imageInfo.setUpLoadStatus(0);
                imageInfo.setUrl(putObjectResult.source_url);
                // 单张照片上传
                if (images.size() == 1) {
                    RxBus.getDefault().post(new RxBusEvent<>(529, imageInfo));
                } else {
                    sendNextPic();
                }
            }

            @Override
            public void onFailed(COSRequest cosRequest, COSResult cosResult) {
                //上传失败
                imageInfo.setUpLoadStatus(2);
                Logger.e("上传失败" + cosResult.code + " " + cosResult.msg);
                // 重新获取sign
                if (cosResult.code == -59) {
                    getNewSign();
                } else if(images.size() == 1){
                    RxBus.getDefault().post(new RxBusEvent<>(531, imageInfo));
                } else {
                    sendNextPic();
                }
            }

            @Override
            public void onCancel(COSRequest cosRequest, COSResult cosResult) {
            }
        });
        cosClient.putObject(putObjectRequest);
    }

    private void sendNextPic() {
        // At the last index it posts event 533 with an empty ImageInfo of status 99 to end the
        // batch; otherwise it moves index forward and uploads the next image.
        if (index == images.size() - 1) {
            ImageInfo lastEnd = new ImageInfo();
            lastEnd.setUpLoadStatus(99);
            RxBus.getDefault().post(new RxBusEvent<>(533, lastEnd));
        } else {
            index++;
            if (index < images.size()) {
                sendPicture(images.get(index));
            }
        }
    }

    /**
     * Fetches a fresh sign and stores it both in the static field and in Config, then starts over
     * through upLoad at the current index.
     */
    private void getNewSign() {
        UserApi.getInstance().getWxytSign()
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        sign = AppApi.getStrByJson(o, "sign");
                        Config.setWxSige(sign);
                        upLoad();
                    }
                });
    }


}
