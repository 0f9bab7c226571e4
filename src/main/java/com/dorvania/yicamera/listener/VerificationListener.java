package com.dorvania.yicamera.listener;

import com.dorvania.yicamera.fragment.VerificationDialogFragment;

/**
 * Told what happens in the image-code dialog: the SMS code was sent, or the close icon, the input
 * or the picture (for a new code) was pressed.
 */
public interface VerificationListener {
    void onVerifySuccess(VerificationDialogFragment dialog, String result);

    void onCloseClick(VerificationDialogFragment dialog);

    void onInputClick(VerificationDialogFragment dialog);

    void onRefreshClick(VerificationDialogFragment dialog);
}
