/*
 * Host-supplied hook for sharing a titled link through QQ or WeChat.
 */
package com.syvolin.cloud.newCloud

interface IShareManager {
    enum class ShareType {
        TYPE_QQ,
        TYPE_Wechat
    }
    fun share(type: ShareType, title: String, content: String, url: String)
}
