/*
 * Shows two links, disconnect and FAQ, and for each one reports a statistics event through the
 * injected BuilderProvider and then opens H5Activity with a path read from AppParams. Injection
 * runs before super.onCreate so both fields are set before any click.
 */
package com.syvolin.cloud.e911.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syvolin.base.bean.BuilderProvider
import com.syvolin.base.component.AppParams
import com.syvolin.base.h5.H5Activity
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.cloud.R
import com.syvolin.cloud.analytics.CloudConfig
import com.syvolin.cloud.e911.E911Initializer
import javax.inject.Inject

class MoreInformationActivity : SimpleBarRootActivity() {

    @Inject
    lateinit var yiStatistic: BuilderProvider
    @Inject
    lateinit var appParams: AppParams

    override fun onCreate(savedInstanceState: Bundle?) {
        E911Initializer.e911Component.visitMoreInformation(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_activity_more_information)
        setTitle(R.string.activity_title_more_information)

        findViewById<TextView>(R.id.tvDisconnect).setOnClickListener(this)
        findViewById<TextView>(R.id.tvFaq).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvDisconnect -> {
                // The event is reported before the page opens, so it is counted even if the H5
                // page fails to load.
                yiStatistic.newBuilder(this).setEventName("e911_information_disconnect").report()
                startActivity(Intent(this, H5Activity::class.java).putExtra(
                    "path",
                    appParams.get(CloudConfig.PARAMS.disconnectPath())
                ))
            }
            R.id.tvFaq -> {
                yiStatistic.newBuilder(this).setEventName("e911_information_faq").report()
                // Same flow as disconnect, with the FAQ event name and the FAQ path key.
                startActivity(Intent(this, H5Activity::class.java).putExtra(
                    "path",
                    appParams.get(CloudConfig.PARAMS.faqPath())
                ))
            }
        }
    }
}
