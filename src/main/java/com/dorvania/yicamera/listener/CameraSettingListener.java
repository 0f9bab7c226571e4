package com.dorvania.yicamera.listener;

/**
 * What the camera screens (player, settings, scene) ask of the activity that hosts them.
 */
public interface CameraSettingListener {
    /** The host's play mode (3: playback of an alert). */
    int getPlayerMode();

    /** The camera answered its device info again. */
    void onDeviceInfoUpdated();

    /** The time being played back, in ms. */
    void setPlayTime(long time);

    /** A time picked on the playback bar, in ms. */
    void onProgressSelected(long time);

    /** The page of the host's tabs that shows. */
    int getCurrentPage();

    /** Load the camera's settings again (the device info the fragments read). */
    void reloadSettings();
}
