package com.dorvania.yicamera.listener;

import com.dorvania.yicamera.fragment.CheckPasswordDialogFragment;

/**
 * Told which button of the camera-password dialog was pressed; on confirm, with the typed password.
 */
public interface PasswordCheckListener {
    void onCancel(CheckPasswordDialogFragment dialog);

    void onConfirm(CheckPasswordDialogFragment dialog, String password);
}
