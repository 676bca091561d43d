// Stand-in for the WeChat SDK's IWXAPI: the handle WXAPIFactory.createWXAPI returns.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
