/*
 * Callback through which NsdSearcher hands each found device to the screen on the main thread;
 * NsdSearcher also casts the implementer to Context.
 */
package com.dorvania.yicamera.activity.n10.core

import com.dorvania.yicamera.activity.n10.NSDInfo

interface NsdView {
    fun onServiceFound(info: NSDInfo)
}
