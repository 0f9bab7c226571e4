package com.dorvania.yicamera.network;

/**
 * The device requests under the names some callers give them: WarnModeRequester is
 * network.WarnModeRequester, ResultCallback is network.ResultCallback.
 */
public final class DeviceApi {
    private DeviceApi() {
    }

    public static final class WarnModeRequester {
        private WarnModeRequester() {
        }

        public static com.dorvania.yicamera.network.WarnModeRequester create(boolean remote) {
            return com.dorvania.yicamera.network.WarnModeRequester.create(remote);
        }
    }

    public abstract static class ResultCallback<T> extends com.dorvania.yicamera.network.ResultCallback<T> {
    }
}
