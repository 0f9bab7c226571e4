package com.dorvania.yicamera.facetag;

import java.util.ArrayList;
import java.util.List;

/**
 * A face tag with the faces (from alerts) that carry it.
 */
public class FaceTagItem {
    public FaceTag faceTag;
    public List<FaceImage> faceImages = new ArrayList<>();
}
