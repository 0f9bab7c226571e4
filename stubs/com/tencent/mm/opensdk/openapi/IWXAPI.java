package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat Open SDK's IWXAPI (com.tencent.mm.opensdk.openapi), which no registry
 * serves. No WeChat app stands behind it: it is never installed, so no request is sent and
 * nothing is ever paid.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Returns false: the request reaches no WeChat app. */
    boolean sendReq(BaseReq req);

    void detach();
}
