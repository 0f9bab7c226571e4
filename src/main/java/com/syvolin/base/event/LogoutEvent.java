package com.syvolin.base.event;

/**
 * Posted when the server no longer accepts the signed-in user's token. code: 1 the password was
 * changed, 2 the login expired, 3 the account was deleted.
 */
public class LogoutEvent {
    public final int code;

    public LogoutEvent(int code) {
        this.code = code;
    }
}
