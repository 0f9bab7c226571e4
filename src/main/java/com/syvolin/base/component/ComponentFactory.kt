/*
 * Creates the HTTP engine, server info and app parameters, and each call returns a new object.
 */
package com.syvolin.base.component

import com.syvolin.base.http.ServerInfo

class ComponentFactory{
    fun createHttpEngine():HttpEngine{
        return HttpEngine()
    }

    fun createServerInfo():ServerInfo{
        return ServerInfo()
    }

    fun createAppParams(): AppParams{
        return AppParams()
    }
}
