package com.syvolin.base.http

import okhttp3.HttpUrl

/**
 * The cloud server that requests go to. ComponentFactory creates it empty; server is assigned
 * once the app knows which server the account uses, and reading it earlier throws.
 */
class ServerInfo {
    lateinit var server: Server

    /**
     * The region of that server, which decides e.g. the China pages and time zone. Like server,
     * reading it before it is assigned throws.
     */
    lateinit var serverLocation: ServerLocation

    /**
     * The app that makes the requests. Like server, it is assigned once the app knows it, and
     * reading it earlier throws.
     */
    lateinit var appInfo: AppInfo

    /**
     * The server regions: China, the USA, Europe and Southeast Asia.
     */
    enum class ServerLocation {
        CHINA, USA, EUROPE, SOUTHEAST_ASIA
    }

    /**
     * appPlatform is the platform the app's cloud services are sold under, for example "yihome".
     */
    class AppInfo(val appPlatform: String)

    /**
     * One server, given by its base URL, for example "https://api.example.com/".
     */
    class Server(val url: String) {
        /**
         * The host part of url, for example "api.example.com". A url that is not http or https
         * throws IllegalArgumentException.
         */
        val host: String
            get() = HttpUrl.get(url).host()
    }
}
