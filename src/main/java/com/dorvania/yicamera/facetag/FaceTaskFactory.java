package com.dorvania.yicamera.facetag;

/**
 * Makes the FaceTask of one alert's faces.
 */
public final class FaceTaskFactory {
    private FaceTaskFactory() {
    }

    /** The faces come from the cloud's list of the alert's faces; faceDetail is not read. */
    public static FaceTask createTask(String faceSource, String faceDetail, String localPath, String alertId) {
        return new FaceTask(faceSource, localPath, alertId);
    }
}
