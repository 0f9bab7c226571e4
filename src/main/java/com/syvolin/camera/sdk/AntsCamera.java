package com.syvolin.camera.sdk;

/**
 * A camera reached over P2P. So far only the process-wide password-error handler is kept here;
 * the connection itself comes with the rest of the camera layer.
 */
public abstract class AntsCamera {

    private static volatile PasswordErrorListener passwordErrorListener;

    /**
     * Sets the handler told when any camera refuses its password. There is one for the whole
     * process, so a later call replaces the earlier handler.
     */
    public static void registerPasswordErrorHandler(PasswordErrorListener listener) {
        passwordErrorListener = listener;
    }
}
