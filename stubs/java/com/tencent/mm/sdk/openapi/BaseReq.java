// Stand-in for the WeChat SDK's BaseReq: the base of the requests IWXAPI.sendReq takes.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
