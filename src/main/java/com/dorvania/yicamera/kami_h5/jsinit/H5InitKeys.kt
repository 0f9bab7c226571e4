/*
 * Exposes three fixed key strings through companion getters; the constants are private, so other
 * code reaches them only through these getters.
 */
package com.dorvania.yicamera.kami_h5.jsinit

interface H5InitKeys {
    companion object {
        private const val INIT_USER = "initUser"
        private const val INIT_LANG = "initLang"
        private const val INIT_HEIGHT = "initHeight"

        fun getUserKey(): String {
            return INIT_USER
        }

        fun getLangKey(): String {
            return INIT_LANG
        }

        fun getHeightKey(): String {
            return INIT_HEIGHT
        }
    }
}
