package com.dorvania.yicamera.bean;

/**
 * A camera's data-flow information, as the host fetches it for the player
 * (CameraInterface.fetchDeviceInfo).
 */
public class FlowInfo {
}
