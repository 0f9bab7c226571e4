/*
 * Handles the result of refreshing an expired alert URL. When the refresh reports true, it loads
 * the alert image into the row's view using the URL and key now stored on the alert. A
 * FaceLoadCallback is chained so the faces image follows the main one. A false result or a failure
 * leaves the view as loadAlertImages already drew it.
 */
package com.dorvania.yicamera.fragment;

import android.util.Pair;
import android.widget.ImageView;

import com.dorvania.yicamera.bean.AlertInfo;
import com.syvolin.cloud.newCloud.util.ResultCallback;
import com.dorvania.yicamera.download.AlertImageLoader;

final class ImageLoadCallback implements ResultCallback<Boolean> {
        final MessageFragment fragment;
        final AlertInfo alert;
        final ImageView view;
        final ImageView facesView;

        ImageLoadCallback(MessageFragment fragment, AlertInfo alert, ImageView view, ImageView facesView) {
            this.fragment = fragment;
            this.alert = alert;
            this.view = view;

            this.facesView = facesView;
        }

        @Override
        public void onSuccess(Boolean refreshed) {
            // Only a true result reads the URL pair again, so the load uses whatever the refresh
            // stored on the alert.
            if (refreshed) {
                Pair<String, String> pair = alert.getImageUrls();
                if (pair == null || fragment.getActivity() == null) {
                    return;
                }
                String imageUrl = pair.first;
                final String key = pair.second;
                final String imagePath = alert.getImagePath(fragment.getActivity().getApplicationContext());

                new AlertImageLoader().loadImage(fragment.getActivity().getApplicationContext(), imageUrl, key, imagePath, view, new FaceLoadCallback(this, imagePath));
            }
        }

        @Override
        public void onFailure() {

        }
    }
