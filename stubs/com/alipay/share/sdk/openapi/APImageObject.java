// Stand-in for the Alipay share SDK's image content.
package com.alipay.share.sdk.openapi;

public class APImageObject implements APMediaMessage.IMediaObject {
    public byte[] imageData;
}
