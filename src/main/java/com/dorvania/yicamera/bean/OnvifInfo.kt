/*
 * Holds a state value with an account and a password, defaulting to state 0 and fixed credentials,
 * and compares by all three values.
 */
package com.dorvania.yicamera.bean

class OnvifInfo(
    var state: Int = 0,
    var onvifAccount: String = "OnvifUser",
    var onvifPassword: String = "12345678"
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OnvifInfo) return false

        if (state != other.state) return false
        if (onvifAccount != other.onvifAccount) return false
        if (onvifPassword != other.onvifPassword) return false

        return true
    }

    /**
     * Hashes the same three fields that equals compares, so equal objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = state
        result = 31 * result + onvifAccount.hashCode()
        result = 31 * result + onvifPassword.hashCode()
        return result
    }

    override fun toString(): String {
        return "OnvifInfo(state=$state, onvifAccount=$onvifAccount, onvifPassword=$onvifPassword)"
    }
}
