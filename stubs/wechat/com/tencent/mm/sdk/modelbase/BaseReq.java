// Stand-in for the WeChat SDK (sign-in and share service, not served here): only the members the app calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
