package com.dorvania.yicamera.fragment;

/**
 * Album tab of the panoramas that the user's panorama cameras made (the album's "panorama"
 * folder).
 */
public class PanoramicFragment extends AlbumFolderFragment {

    @Override
    protected String folderName() {
        return "panorama";
    }
}
