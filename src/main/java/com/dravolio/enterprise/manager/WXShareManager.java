/*
 * Sends text, picture and web-page shares to the WeChat client through one IWXAPI handle, which
 * the singleton creates and registers on first use. Callers build one of the ShareContent
 * subclasses and pass it, with a scene flag, to shareByWeixin, which routes on its share way. Each
 * builder fills a WXMediaMessage, wraps it in a SendMessageToWX.Req with a timestamped transaction
 * and calls sendReq. The content types are inner classes, so each one needs a manager instance to
 * be created.
 */
package com.dravolio.enterprise.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.dravolio.enterprise.utils.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WXShareManager {
	private IWXAPI wxApi;

	/**
	 * Callers pass one of these as flag, and every builder copies it unchanged into req.scene.
	 */
	public static final int WEIXIN_SHARE_TYPE_TALK = 0;
	public static final int WEIXIN_SHARE_TYPE_FRENDS = 1;

	public static final int WEIXIN_SHARE_WAY_TEXT = 0x01;
	public static final int WEIXIN_SHARE_WAY_PIC = 0x02;
	public static final int WEIXIN_SHARE_WAY_WEBPAGE = 0x03;

	private static WXShareManager instance;
	private Context context;
	private static String weixinAppId;
	private static final int THUMB_SIZE = 150;

	/**
	 * Stores the context for resource lookups and FileProvider calls, then builds and registers
	 * wxApi, which every share method needs.
	 */
	private WXShareManager(Context context) {
		this.context = context;
		weixinAppId = "YOUR_WEIXIN_APP_ID";

		if (weixinAppId != null) {
			this.initWeixinShare(context);
		}
	}

	/**
	 * Builds the instance on the first call only; a context passed on any later call is ignored.
	 */
	public static WXShareManager getInstance(Context context) {
		if (instance == null) {
			instance = new WXShareManager(context);
		}
		return instance;
	}

	private void initWeixinShare(Context context) {
		wxApi = WXAPIFactory.createWXAPI(context, weixinAppId, true);
		wxApi.registerApp(weixinAppId);
	}

	/**
	 * Routes on getShareWay(). Among the subclasses here, only ShareContentPic returns
	 * WEIXIN_SHARE_WAY_PIC, so the cast holds for them. Any other share-way value matches no case
	 * and nothing is sent.
	 */
	public void shareByWeixin(ShareContent content, int flag) {
		switch (content.getShareWay()) {
			case WEIXIN_SHARE_WAY_TEXT:
				shareText(flag, content);
				break;
			case WEIXIN_SHARE_WAY_PIC:
				sharePicture(flag, (ShareContentPic) content);
				break;
			case WEIXIN_SHARE_WAY_WEBPAGE:
				shareWebPage(flag, content);
				break;
		}
	}

	private void shareText(int flag, ShareContent content) {
		// 初始化一个WXTextObject对象
		String text = content.getContent();
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("textshare");
		req.message = msg;
		req.scene = flag;

		// 调用api接口发送数据到微信
		wxApi.sendReq(req);
	}

	private void sharePicture(int flag, ShareContentPic content) {
		// 初始化一个WXImageObject对象
		Bitmap bitmap = content.getBitmap();
		WXImageObject imgObj = new WXImageObject();
		String path = content.picPath;
		// A non-empty picPath wins over the bitmap. When both checks pass, the path is turned into
		// a content URI the client can read; otherwise the raw path is sent. getFileUri returns
		// null for a missing file, and that null is what gets set.
		if (!TextUtils.isEmpty(path)) {
			if (this.checkVersionValid() && this.checkAndroidNotBelowN()) {
				File file = new File(path);
				imgObj.setImagePath(this.getFileUri(context, file));
			} else {
				imgObj.setImagePath(path);
			}
		} else {
			imgObj = new WXImageObject(bitmap);
		}
		// 构造一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// 设置缩略图
		Bitmap thumb = null;
		// With isBind false, the thumbnail is a strip cut from the top, starting 20 px from the
		// left and 300 px high, so an 800x1200 bitmap gives 780x300. The bitmap must be wider than
		// 20 px and at least 300 px high, or createBitmap throws IllegalArgumentException. With
		// isBind true, the thumbnail is a same-size filtered copy.
		if (!content.isBind)
			thumb = Bitmap.createBitmap(content.getBitmap(), 20, 0,
					content.getBitmap().getWidth() - 20, 300, null, false);
		else {
			thumb = Bitmap.createScaledBitmap(bitmap,
					content.getBitmap().getWidth(),
					content.getBitmap().getHeight(), true);
		}
		// The caller's bitmap is recycled here, so it cannot be drawn or reused after the share
		// call.
		bitmap.recycle();
		// thumbData is set only when compression returns an array; otherwise the message is sent
		// without a thumbnail.
		byte[] data = BitmapUtils.compressImage(thumb, 32);
		if (data != null) {
			msg.thumbData = data;
		}

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("imgshareappdata");
		req.message = msg;
		req.scene = flag;

		// 调用api接口发送数据到微信
		wxApi.sendReq(req);
	}

	/**
	 * Returns null for a null or missing file. The authority string must match a FileProvider
	 * declared by the app, or getUriForFile throws IllegalArgumentException. Read permission on
	 * the URI is granted to the client package before the URI is returned as text.
	 */
	public String getFileUri(Context context, File file) {
		if (file == null || !file.exists()) {
			return null;
		}

		Uri uri = FileProvider.getUriForFile(context,
				"com.dravolio.enterprise.fileProvider", file);
		context.grantUriPermission("com.tencent.mm", uri,
				Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return uri.toString();
	}

	/**
	 * True when the client's reported supported API level is at or above a fixed threshold.
	 */
	public boolean checkVersionValid() {
		if (wxApi.getWXAppSupportAPI() >= 0x27000D00) {
			return true;
		}
		return false;
	}

	public boolean checkAndroidNotBelowN() {
		if (android.os.Build.VERSION.SDK_INT >= 24) {
			return true;
		}
		return false;
	}

	/**
	 * The thumbnail source is the content's bitmap if it is set, else the drawable decoded from
	 * getPicResource(). Each ShareContentWebpage constructor fills just one of the two.
	 */
	private void shareWebPage(int flag, ShareContent content) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = content.getURL();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = content.getTitle();
		msg.description = content.getContent();
		Bitmap bitmap = null;
		if (content.getBitmap() != null) {
			bitmap = content.getBitmap();
		} else {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					content.getPicResource());
		}
		byte[] data = BitmapUtils.compressImage(bitmap, 32);
		if (data != null) {
			msg.thumbData = data;
		}

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = flag;

		// 调用api接口发送数据到微信
		wxApi.sendReq(req);
	}

	/**
	 * Appends the current millisecond count to the tag, so "webpage" at 12345 ms gives
	 * "webpage12345", and a null tag gives only the number. Two same-tag calls within one
	 * millisecond yield the same string.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * sharePicture reads isBind and picPath directly. picResource is never assigned, so
	 * getPicResource returns 0.
	 */
	public class ShareContentPic extends ShareContent {
		private Bitmap bitmap;
		private int picResource;
		private boolean isBind;
		private String picPath;

		public ShareContentPic(Bitmap bitmap, boolean isBind, String path) {
			this.bitmap = bitmap;
			this.isBind = isBind;
			this.picPath = path;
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

		public boolean isBind() {
			return isBind;
		}

		public void setBind(boolean isBind) {
			this.isBind = isBind;
		}

		@Override
		protected String getContent() {
			return null;
		}

		@Override
		protected int getShareWay() {
			return WEIXIN_SHARE_WAY_PIC;
		}

	}

	public class ShareContentWebpage extends ShareContent {
		private String title;
		private String content;
		private String url;
		private int picResource;
		private Bitmap bitmap;

		public ShareContentWebpage(String title, String content, String url,
								   int picResource) {
			this.title = title;
			this.content = content;
			this.url = url;
			this.picResource = picResource;
		}

		public ShareContentWebpage(String title, String content, String url,
								   Bitmap bitmap) {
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

		@Override
		protected int getShareWay() {
			return WEIXIN_SHARE_WAY_WEBPAGE;
		}

	}

	public class ShareContentText extends ShareContent {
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
			return WEIXIN_SHARE_WAY_TEXT;
		}

		@Override
		protected Bitmap getBitmap() {
			return null;
		}

		@Override
		protected int getPicResource() {
			return -1;
		}

		@Override
		protected String getTitle() {
			return null;
		}

		@Override
		protected String getURL() {
			return null;
		}

	}

	/**
	 * getShareWay picks the branch in shareByWeixin, and the other getters feed message fields. As
	 * an inner class, it is instantiated through a manager, as in manager.new
	 * ShareContentText(...).
	 */
	public abstract class ShareContent {
		protected abstract String getTitle();

		protected abstract String getURL();

		protected abstract int getPicResource();

		protected abstract Bitmap getBitmap();

		protected abstract String getContent();

		protected abstract int getShareWay();
	}
}
