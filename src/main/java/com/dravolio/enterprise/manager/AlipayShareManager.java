/*
 * Shares text, an image or a web page link to the Alipay client through the Alipay share SDK. A
 * single instance is created on the first getInstance call and keeps that call's context and the
 * IAPApi built from it. shareByAlipay checks that the client is installed and uses the content's
 * getShareWay to pick a builder. The builder wraps the payload in an APMediaMessage inside a
 * SendMessageToZFB.Req and sends it. The payload types are inner subclasses of ShareContent, so
 * they are created through an instance, as in manager.new ShareContentText(text).
 */
package com.dravolio.enterprise.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.APImageObject;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APTextObject;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.dravolio.enterprise.utils.BitmapUtils;
import com.dravolio.enterprise.utils.ToolUtils;

public class AlipayShareManager {

    public static final int ALIPAY_SHARE_WAY_TEXT = 1;
    public static final int ALIPAY_SHARE_WAY_PIC = 2;
    public static final int ALIPAY_SHARE_WAY_WEBPAGE = 3;

    private static final int THUMB_SIZE = 150;

    private static AlipayShareManager instance;
    private Context context;
    private IAPApi api;
    private static String AlipayAppId;

    private AlipayShareManager(Context context) {
        this.context = context;
        AlipayAppId = "YOUR_ALIPAY_APP_ID";
        api = APAPIFactory.createZFBApi(context, AlipayAppId, false);
    }

    /**
     * Creates the instance lazily. Later calls return it unchanged, and their context is ignored.
     */
    public static AlipayShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new AlipayShareManager(context);
        }
        return instance;
    }

    public void shareByAlipay(ShareContent shareContent) {
        // Without the Alipay client only a toast asking the user to install it is shown. A share
        // way outside the three constants does nothing.
        if (api.isZFBAppInstalled()) {
            switch (shareContent.getShareWay()) {
                case ALIPAY_SHARE_WAY_TEXT:
                    shareText(shareContent);
                    break;
                case ALIPAY_SHARE_WAY_PIC:
                    // The cast holds for ShareContentPic, the only shown subclass whose
                    // getShareWay returns ALIPAY_SHARE_WAY_PIC.
                    ShareContentPic shareContentPic = (ShareContentPic) shareContent;
                    sharePicture(shareContentPic);
                    break;
                case ALIPAY_SHARE_WAY_WEBPAGE:
                    shareWebPage(shareContent);
                    break;
            }
        } else {
            ToolUtils.Toast_S("请安装支付宝客户端");
        }
    }

    /**
     * 分享文字
     *
     */
    private void shareText(ShareContent shareContent) {
        // The text request carries no transaction id, unlike the image and web page requests.
        String text = shareContent.getContent();
        //初始化一个 APTextObject 对象
        APTextObject textObject = new APTextObject();
        textObject.text = text;
        //用 APTextObject 对象初始化一个 APMediaMessage 对象
        APMediaMessage mediaMessage = new APMediaMessage();
        mediaMessage.mediaObject = textObject;
        //构造一个Req
        SendMessageToZFB.Req request = new SendMessageToZFB.Req();
        request.message = mediaMessage;
        api.sendReq(request);
    }

    /**
     * 分享图片
     */
    private void sharePicture(ShareContentPic contentPic) {
        // The source is picked in order: a supplied bitmap, then a file path, then the resource
        // id. A ShareContentPic built from a resource id therefore falls through to
        // decodeResource.
        Bitmap bitmap;
        if (contentPic.getBitmap() != null) {
            bitmap = contentPic.getBitmap();
        } else if (contentPic.getImagePath() != null) {
            bitmap = BitmapFactory.decodeFile(contentPic.getImagePath());
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), contentPic.getPicResource());
        }
        //图片资源封装成APImageObject对象
        APImageObject imageObject = new APImageObject();
        imageObject.imageData = BitmapUtils.compressImage(bitmap, 200);
        // The bytes are taken before recycle frees the bitmap, and this holds even for a bitmap
        // the caller supplied, so the caller must not draw it afterwards.
        bitmap.recycle();
        //初始化APMediaMessage对象
        APMediaMessage mediaMessage = new APMediaMessage();
        mediaMessage.mediaObject = imageObject;
        //创建请求对象
        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
        req.message = mediaMessage;
        // The transaction is "ImageShare" followed by the current time in milliseconds.
        req.transaction = "ImageShare" + String.valueOf(System.currentTimeMillis());
        api.sendReq(req);
    }

    /**
     * 分享网页
     *
     */
    private void shareWebPage(ShareContent shareContent) {
        APWebPageObject pageObject = new APWebPageObject();
        pageObject.webpageUrl = shareContent.getURL();

        APMediaMessage mediaMessage = new APMediaMessage();
        mediaMessage.title = shareContent.getTitle();//标题
        mediaMessage.description = shareContent.getContent();//描述

        mediaMessage.mediaObject = pageObject;
        //设置缩略图
        Bitmap bitmap = shareContent.getBitmap() != null ? shareContent.getBitmap() : BitmapFactory.decodeResource(context.getResources(), shareContent.getPicResource());
        byte[] thumbBmp = BitmapUtils.compressImage(bitmap, 32);
        // The thumbnail is set only when compression returned bytes; otherwise the message is sent
        // without one.
        if (thumbBmp != null) {
            mediaMessage.thumbData = thumbBmp;
        }

        SendMessageToZFB.Req request = new SendMessageToZFB.Req();
        request.message = mediaMessage;
        request.transaction = buildTransaction("webpage");
        api.sendReq(request);
    }

    /**
     * Appends the current millisecond time to the type, so "webpage" at time 1234 gives
     * "webpage1234". A null type gives the time alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Text-only payload: apart from getContent and getShareWay, its getters return null, and
     * getPicResource returns -1.
     */
    public class ShareContentText extends ShareContent{

        private String content;

        public ShareContentText(String content) {
            this.content = content;
        }


        @Override
        protected String getContent() {
            return content;
        }

        @Override
        protected int getShareWay() {
            return ALIPAY_SHARE_WAY_TEXT;
        }

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected String getURL() {
            return null;
        }

        @Override
        protected int getPicResource() {
            return -1;
        }

        @Override
        protected Bitmap getBitmap() {
            return null;
        }
    }

    /**
     * Each constructor fills one image source and leaves the others null or 0. sharePicture reads
     * them in bitmap, path, resource order.
     */
    public class ShareContentPic extends ShareContent{
        private int picResource; //图片资源
        private Bitmap bitmap;
        private String imagePath; //图片资源位置

        public ShareContentPic(int picResource){
            this.picResource = picResource;
        }

        public ShareContentPic(Bitmap bitmap){
            this.bitmap = bitmap;
        }

        public ShareContentPic(String imagePath){
            this.imagePath = imagePath;
        }

        @Override
        protected String getContent() {
            return null;
        }

        @Override
        protected int getShareWay() {
            return ALIPAY_SHARE_WAY_PIC;
        }

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected String getURL() {
            return null;
        }

        @Override
        protected int getPicResource() {
            return picResource;
        }

        @Override
        protected Bitmap getBitmap() {
            return bitmap;
        }

        String getImagePath() {
            return imagePath;
        }
    }

    /**
     * Web page payload whose picResource or bitmap supplies the thumbnail. The two constructors
     * differ only in which of the two is set.
     */
    public class ShareContentWebpage extends ShareContent{
        private String title;
        private String content;
        private String url;
        private int picResource; //图片资源
        private Bitmap bitmap;

        public ShareContentWebpage(String title, String content, String url, int picResource) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.picResource = picResource;
        }

        public ShareContentWebpage(String title, String content, String url, Bitmap bitmap) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.bitmap = bitmap;
        }

        @Override
        protected String getContent() {
            return content;
        }

        @Override
        protected int getShareWay() {
            return ALIPAY_SHARE_WAY_WEBPAGE;
        }

        @Override
        protected String getTitle() {
            return title;
        }

        @Override
        protected String getURL() {
            return url;
        }

        @Override
        protected int getPicResource() {
            return picResource;
        }

        @Override
        protected Bitmap getBitmap() {
            return bitmap;
        }
    }

    /**
     * Base payload read by shareByAlipay. The private constructor means only classes nested in
     * AlipayShareManager can extend it, and getShareWay must return one of the ALIPAY_SHARE_WAY
     * constants for anything to be sent.
     */
    public abstract class ShareContent{

        private ShareContent() {
        }

        protected abstract String getContent();

        protected abstract int getShareWay();

        protected abstract String getTitle();

        protected abstract String getURL();

        protected abstract int getPicResource();

        protected abstract Bitmap getBitmap();
    }


}
