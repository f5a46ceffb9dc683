// Stand-in for the Alipay share SDK's api: hands a share request to the Alipay app.
package com.alipay.share.sdk.openapi;

public interface IAPApi {

    boolean isZFBAppInstalled();

    boolean sendReq(SendMessageToZFB.Req req);
}
