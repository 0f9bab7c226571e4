package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.HashMap;

/**
 * Stand-in for the WeChat Open SDK's WXOpenBusinessWebview (com.tencent.mm.opensdk.modelbiz): the
 * request that opens a WeChat business page, such as signing an auto-renew contract.
 */
public class WXOpenBusinessWebview {
    public static class Req extends BaseReq {
        public int businessType;
        public HashMap<String, String> queryInfo;
    }
}
