package com.dorvania.yicamera.alert

import androidx.core.app.NotificationManagerCompat
import com.syvolin.base.BaseApplication

/**
 * The alert notifications on the phone's notification bar: once the main screen shows (with its
 * alert tab), those posted are taken away.
 */
object AlertNotifier {

    fun refresh() {
        NotificationManagerCompat.from(BaseApplication.getInstance()).cancelAll()
    }
}
