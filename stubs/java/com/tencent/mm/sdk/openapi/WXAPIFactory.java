// Stand-in for the WeChat SDK's WXAPIFactory: the IWXAPI it makes checks in PackageManager that WeChat
// (com.tencent.mm) is installed, and sendReq hands a SendMessageToWX.Req to it as an ACTION_SEND
// intent: EXTRA_SUBJECT title, EXTRA_TEXT description + web page url, an image as PNG file Uri in
// EXTRA_STREAM, and the scene as int extra "scene". Returns false if WeChat is missing or sending fails.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.umeng.socialize.media.UMImage;

public final class WXAPIFactory {
    private static final String WECHAT = "com.tencent.mm";

    private WXAPIFactory() {}

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendMessageToWX.Req) || !isWXAppInstalled()) return false;
                SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                WXMediaMessage message = send.message;
                if (message == null) return false;
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT);
                    intent.putExtra("scene", send.scene);
                    intent.putExtra(Intent.EXTRA_SUBJECT, message.title);
                    StringBuilder body = new StringBuilder(message.description == null ? "" : message.description);
                    if (message.mediaObject instanceof WXWebpageObject) {
                        String url = ((WXWebpageObject) message.mediaObject).webpageUrl;
                        if (url != null) body.append(body.length() > 0 ? " " : "").append(url);
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, body.toString());
                    Uri image = message.mediaObject instanceof WXImageObject
                            ? new UMImage(context, ((WXImageObject) message.mediaObject).bitmap).writePng() : null;
                    if (image != null) intent.putExtra(Intent.EXTRA_STREAM, image).setType("image/png");
                    else intent.setType("text/plain");
                    if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        };
    }
}
