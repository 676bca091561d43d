// Stand-in for the Umeng share SDK's ShareAction: share() checks in PackageManager that the platform's
// app is installed (QQ/QZONE com.tencent.mobileqq, SINA com.sina.weibo, WEIXIN/WEIXIN_CIRCLE
// com.tencent.mm) and hands the text, title, url and image to it as an ACTION_SEND intent; the
// listener hears onResult, or onError when the app is missing or the intent cannot be started.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private String text;
    private String title;
    private String targetUrl;
    private UMImage media;
    private UMShareListener listener;
    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public void share() {
        try {
            String target = switch (platform) { // no platform set -> NullPointerException -> onError
                case QQ, QZONE -> "com.tencent.mobileqq";
                case SINA -> "com.sina.weibo";
                case WEIXIN, WEIXIN_CIRCLE -> "com.tencent.mm";
            };
            activity.getPackageManager().getPackageInfo(target, 0); // NameNotFoundException if missing
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(target);
            StringBuilder body = new StringBuilder(text == null ? "" : text);
            if (targetUrl != null) body.append(body.length() > 0 ? " " : "").append(targetUrl);
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            Uri image = media == null ? null : media.writePng();
            if (image != null) intent.putExtra(Intent.EXTRA_STREAM, image).setType("image/png");
            else intent.setType("text/plain");
            activity.startActivity(intent);
        } catch (Exception e) {
            if (listener != null) listener.onError(platform, e);
            return;
        }
        if (listener != null) listener.onResult(platform);
    }
}
