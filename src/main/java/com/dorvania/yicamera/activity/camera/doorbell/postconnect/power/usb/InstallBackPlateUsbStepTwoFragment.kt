/*
 * Second USB backplate step, built the same way as the first: it has its own layout and a next
 * button that asks the host, through UsbStepListener, to advance the pager.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.usb

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.dorvania.yicamera.R

class InstallBackPlateUsbStepTwoFragment : Fragment() {

    private lateinit var listener: UsbStepListener

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // A cast failure is caught and printed, so onAttach succeeds but listener stays
            // unassigned; the next-button click would then fail on the uninitialized lateinit
            // property.
            listener = context as UsbStepListener
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_install_back_plate_usb_step_two, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView returns the same view that onViewCreated received as its parameter.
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

        fun create(): InstallBackPlateUsbStepTwoFragment {
            return InstallBackPlateUsbStepTwoFragment()
        }
    }
}
