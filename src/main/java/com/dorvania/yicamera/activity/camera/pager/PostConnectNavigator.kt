/*
 * Callback through which post-connect pages ask the host to advance.
 */
package com.dorvania.yicamera.activity.camera.pager

interface PostConnectNavigator {
    fun goNext()
}
