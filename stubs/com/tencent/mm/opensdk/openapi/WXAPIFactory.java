package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat Open SDK's WXAPIFactory (com.tencent.mm.opensdk.openapi). The IWXAPI it
 * makes finds no WeChat app: registerApp and sendReq answer false, and the requests are only kept
 * (sent()) so that a test can see what the app asked for.
 */
public class WXAPIFactory {
    private static final List<BaseReq> SENT = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                synchronized (SENT) {
                    SENT.add(req);
                }
                return false;
            }

            @Override
            public void detach() {
            }
        };
    }

    /** The requests handed to any IWXAPI of this process, oldest first. */
    public static List<BaseReq> sent() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }
}
