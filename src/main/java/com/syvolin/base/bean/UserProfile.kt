package com.syvolin.base.bean

/**
 * The signed-in user as the request layer sees it. Every field is an empty string until the
 * account fills it in.
 */
class UserProfile {
    var userId: String = ""
    var token: String = ""
    var tokenSecret: String = ""
    var country: String = ""
    var region: String = ""
    var avatarUrl: String = ""
    var userName: String = ""
    var email: String = ""
    var firstName: String = ""
    var lastName: String = ""

    /**
     * The key requests are signed with: token and tokenSecret joined by '&'.
     */
    val signKey: String
        get() = "$token&$tokenSecret"
}
