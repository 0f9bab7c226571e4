package com.syvolin.base.component

import com.syvolin.base.bean.UserProfile
import com.syvolin.base.http.BaseHttp
import com.syvolin.base.http.ServerInfo

/**
 * 由于请求HTTP需要的一些属性，通过HttpEngine来获取
 */
class HttpEngine {
    lateinit var user: UserProfile
    lateinit var serverInfo: ServerInfo
    lateinit var baseHttp:BaseHttp

    init {
        println("HttpEngine name:$this")
    }

    /**
     * Call only after serverInfo is set, or the lateinit access throws. Signed requests use the key
     * of user as it is when each request is made.
     */
    fun initBaseHttp() {
        baseHttp = BaseHttp(serverInfo) { user.signKey }
    }
}
