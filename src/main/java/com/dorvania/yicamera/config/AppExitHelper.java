package com.dorvania.yicamera.config;

import com.dorvania.yicamera.base.CameraFactory;

/**
 * What the app does when the user leaves it from the main screen.
 */
public class AppExitHelper {

    /**
     * Closes the camera connections, which nothing shows any more.
     */
    public static void onExit() {
        CameraFactory.releaseAll();
    }
}
