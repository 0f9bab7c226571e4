package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat Open SDK's WXLaunchMiniProgram (com.tencent.mm.opensdk.modelbiz): the
 * request that opens a mini program (its user name, the page path and the program's type), which
 * the stand-in IWXAPI only keeps.
 */
public class WXLaunchMiniProgram {
    public static class Req extends BaseReq {
        public String userName;
        public String path;
        public int miniprogramType;
    }
}
