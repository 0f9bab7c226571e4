/*
 * Loads the companion "_all.png" faces image into the faces view once the main alert image has
 * finished loading. It reads the owning ImageLoadCallback's fragment and faces view, and ignores a
 * failed main load.
 */
package com.dorvania.yicamera.fragment;

import com.dorvania.yicamera.download.AlertImageLoader;
import com.dorvania.yicamera.util.ImageLoader;
import com.bumptech.glide.request.RequestOptions;

final class FaceLoadCallback implements AlertImageLoader.ImageLoadListener {
        final ImageLoadCallback callback;
        final String imagePath;

        FaceLoadCallback(ImageLoadCallback callback, String imagePath) {
            this.callback = callback;
            this.imagePath = imagePath;
        }

        @Override
        public void onLoadSuccess() {
            // There is no load without a faces view, or when the fragment has no activity or is
            // not resumed, so no image lands on a stale screen.
            if (callback.facesView != null && callback.fragment.getActivity() != null && callback.fragment.isResumed()) {
                ImageLoader.loadImageWithOptions(callback.fragment.getActivity(), imagePath.replace(".png", "_all.png"), callback.facesView, new RequestOptions(), null);
            }
        }

        @Override
        public void onLoadFailed() {
        }
    }
