package com.dorvania.yicamera.fragment;

/**
 * Album tab of the time-lapse videos that the user's time-lapse cameras made (the album's
 * "timelapse" folder).
 */
public class TimelapsedFragment extends AlbumFolderFragment {

    @Override
    protected String folderName() {
        return "timelapse";
    }
}
