package com.syvolin.camera.sdk;

/**
 * Told when a camera refuses the password it was connected with. AntsCamera keeps one for the
 * whole process, set through AntsCamera.registerPasswordErrorHandler.
 */
public interface PasswordErrorListener {
    /**
     * @param uid UID of the camera that refused the password
     */
    void onPasswordError(String uid);
}
