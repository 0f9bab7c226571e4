/*
 * Restores the per-user pincode freeze keys that the pincode fragment writes, putting back the
 * same defaults the reads here fall back to.
 */
package com.dorvania.yicamera.fragment

import android.text.TextUtils
import com.syvolin.base.prefs.PreferenceHelper

/**
 * Clears the stored pincode fingerprint and resets the pincode freeze state of the given user.
 */
internal class FreezeResetTask(private val uid: String) : Runnable {

    override fun run() {
        val times = PreferenceHelper.getInstance().getInt("freeze_try_times$uid", 1)
        val start = PreferenceHelper.getInstance().getLong("freeze_time_start$uid", -1L)
        if (!TextUtils.isEmpty(PreferenceHelper.getInstance().getString("PINCODE_FINGERPRINT$uid"))) {
            PreferenceHelper.getInstance().remove("PINCODE_FINGERPRINT$uid")
        }
        // Writes only when the state differs from the defaults, a start of -1 and a try count of
        // 1.
        if (start >= 0L || times > 1) {
            PreferenceHelper.getInstance().putLong("freeze_time_start$uid", -1L)
            PreferenceHelper.getInstance().putInt("freeze_try_times$uid", 1)
        }
    }
}
