/*
 * First battery backplate step: it inflates its layout and, when its next button is tapped, asks
 * the hosting activity to advance through the BatteryStepListener it takes from the context in
 * onAttach.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.battery

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.dorvania.yicamera.R

class InstallBackplateBatteryStepOneFragment : Fragment() {

    private lateinit var listener: BatteryStepListener

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // If the host does not implement BatteryStepListener, the cast error is only printed and
        // listener stays unset, so a later tap on next throws on the uninitialized lateinit.
        try {
            listener = context as BatteryStepListener
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_install_backplate_battery_step_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.nextButton).apply {
            setOnClickListener {
                listener.onNextStep()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {

        /**
         * Plain constructor call that takes no arguments.
         */
        fun create(): InstallBackplateBatteryStepOneFragment {
            return InstallBackplateBatteryStepOneFragment()
        }
    }
}
