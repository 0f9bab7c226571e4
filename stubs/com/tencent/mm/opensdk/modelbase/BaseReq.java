package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat Open SDK's BaseReq (com.tencent.mm.opensdk.modelbase): a request the app
 * hands to WeChat.
 */
public abstract class BaseReq {
    public String transaction;
    public String openId;
}
