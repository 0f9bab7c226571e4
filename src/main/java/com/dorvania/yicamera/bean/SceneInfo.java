package com.dorvania.yicamera.bean;

/**
 * The account's scene (v2/scene/status "scene_id": the SceneDialogFragment2 mode codes).
 */
public class SceneInfo {
    public int sceneId;
}
