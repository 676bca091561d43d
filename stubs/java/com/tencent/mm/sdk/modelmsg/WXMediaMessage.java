// Stand-in for the WeChat SDK's WXMediaMessage: title, description and one media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /** Marker for what a message can carry (WXImageObject, WXWebpageObject). */
    public interface IMediaObject {}

    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
