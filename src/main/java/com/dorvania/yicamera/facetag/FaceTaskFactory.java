package com.dorvania.yicamera.facetag;

/**
 * Makes the FaceTask of one alert's faces.
 */
public final class FaceTaskFactory {
    private FaceTaskFactory() {
    }

    public static FaceTask createTask(String faceSource, String faceDetail, String localPath, String alertId) {
        return new FaceTask(faceSource, faceDetail, localPath, alertId);
    }
}
