package com.dorvania.yicamera.listener;

import com.dorvania.yicamera.fragment.ShakeDialogFragment;

/**
 * The choice made in the dialog shown on a shake; the dialog dismisses itself after each.
 */
public interface ShakeDialogListener {
    /** "Feedback": the user wants to write feedback. */
    void onFeedbackClicked(ShakeDialogFragment fragment);

    /** "Close feedback": stop uploading device logs, which also stops the shake dialog. */
    void onDisableUploadClicked(ShakeDialogFragment fragment);

    /** "Cancel". */
    void onDismissed(ShakeDialogFragment fragment);
}
