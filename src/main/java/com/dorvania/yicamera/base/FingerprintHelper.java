package com.dorvania.yicamera.base;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

/**
 * Whether this phone can unlock a camera's pincode with a fingerprint: it has a fingerprint
 * reader and at least one fingerprint enrolled.
 */
public class FingerprintHelper {
    private final FingerprintManager manager;

    public FingerprintHelper(Context context) {
        manager = context == null ? null : (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    @SuppressWarnings("MissingPermission")
    public boolean isSupported() {
        try {
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }
}
