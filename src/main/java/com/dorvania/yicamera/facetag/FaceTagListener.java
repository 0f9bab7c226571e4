package com.dorvania.yicamera.facetag;

import java.util.List;

/**
 * Hears what FaceTagManager loaded: the face tags of a camera, the tags with their faces, and the
 * faces found in a set of alerts. Each list may be empty; the listeners run on the main thread.
 */
public interface FaceTagListener {
    void onFaceTagsLoaded(List<FaceTag> faceTags);

    void onFaceTagItemsLoaded(List<FaceTagItem> faceTagItems);

    void onFaceImagesLoaded(List<FaceImage> faceImages);
}
