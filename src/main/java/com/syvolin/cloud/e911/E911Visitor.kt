/*
 * Visitor over the E911 screens, dialog and cloud-event manager; each visit method receives one of
 * those objects, and the nested Factory builds an implementation from the app's component.
 */
package com.syvolin.cloud.e911

import com.syvolin.base.component.AppComponent
import com.syvolin.cloud.e911.activity.EmergencyResponseActivity
import com.syvolin.cloud.e911.activity.EnterAddressActivity
import com.syvolin.cloud.e911.activity.MoreInformationActivity
import com.syvolin.cloud.e911.activity.SelectDeviceActivity
import com.syvolin.cloud.e911.activity.SelectLocationActivity
import com.syvolin.cloud.e911.fragment.E911DialogFragment

interface E911Visitor {

    interface Factory {
        fun create(component: AppComponent): E911Visitor
    }

    fun visitSelectLocation(activity: SelectLocationActivity)
    fun visitSelectDevice(activity: SelectDeviceActivity)
    fun visitMoreInformation(activity: MoreInformationActivity)
    fun visitEnterAddress(activity: EnterAddressActivity)
    /**
     * Unlike the other visits, this one takes the E911Manager rather than a screen or dialog.
     */
    fun visitCloudEvent(manager: E911Manager)
    fun visitEmergencyResponse(activity: EmergencyResponseActivity)
    fun visitE911Dialog(fragment: E911DialogFragment)
}
