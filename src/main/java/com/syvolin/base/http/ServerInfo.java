package com.syvolin.base.http;

import okhttp3.HttpUrl;

/**
 * The cloud server that requests go to. ComponentFactory creates it empty; server, serverLocation
 * and appInfo are assigned once the app knows which server the account uses, and are null before.
 */
public class ServerInfo {
    private Server server;
    /**
     * The region of that server, which decides e.g. the China pages and time zone.
     */
    private ServerLocation serverLocation;
    /**
     * The app that makes the requests.
     */
    private AppInfo appInfo;
    /**
     * The keys that requests to this server are signed with. It is created with the ServerInfo
     * and kept for its life, so clients that read it once see later changes.
     */
    private final HttpConfig httpConfig = new HttpConfig();

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public ServerLocation getServerLocation() {
        return serverLocation;
    }

    public void setServerLocation(ServerLocation serverLocation) {
        this.serverLocation = serverLocation;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public HttpConfig getHttpConfig() {
        return httpConfig;
    }

    /**
     * The server regions: China, the USA, Europe and Southeast Asia.
     */
    public enum ServerLocation {
        CHINA, USA, EUROPE, SOUTHEAST_ASIA
    }

    /**
     * appPlatform is the platform the app's cloud services are sold under, for example "yihome".
     */
    public static class AppInfo {
        private final String appPlatform;

        public AppInfo(String appPlatform) {
            this.appPlatform = appPlatform;
        }

        public String getAppPlatform() {
            return appPlatform;
        }
    }

    /**
     * The signing keys of the requests. token is the signed user's token and token secret joined
     * by '&' (UserProfile.signKey), and secret, the key of the user's query "hmac", is that same
     * text; both are null until token is set. signKey and signSecret are the app's key and secret
     * that HttpSignUtil.signHeaders signs the headers of every request with; they are null until
     * the app assigns them.
     */
    public static class HttpConfig {
        private volatile String token;
        private String signKey;
        private String signSecret;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getSecret() {
            return token;
        }

        public String getSignKey() {
            return signKey;
        }

        public void setSignKey(String signKey) {
            this.signKey = signKey;
        }

        public String getSignSecret() {
            return signSecret;
        }

        public void setSignSecret(String signSecret) {
            this.signSecret = signSecret;
        }
    }

    /**
     * One server, given by its base URL, for example "https://api.example.com/".
     */
    public static class Server {
        private final String url;

        public Server(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        /**
         * The host part of url, for example "api.example.com". A url that is not http or https
         * throws IllegalArgumentException.
         */
        public String getHost() {
            return HttpUrl.get(url).host();
        }
    }
}
