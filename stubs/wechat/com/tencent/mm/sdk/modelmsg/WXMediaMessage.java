// Stand-in for the WeChat SDK (sign-in and share service, not served here): only the members the app calls.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /** 分享的内容对象 */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
