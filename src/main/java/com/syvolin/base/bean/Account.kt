/*
 * Contract for the signed-in user: token, ids, login and VIP state, and profile.
 */
package com.syvolin.base.bean

interface Account{
    fun getToken(): String
    fun getUserId():String
    fun getType():Int
    fun isLoggedIn():Boolean
    fun logout()
    fun isVip(): Boolean
    val isExpired: Boolean
    val profile: UserProfile
}
