/*
 * Shows the wiring preparation step and passes its next button tap to the hosting context through
 * WiringStepListener. The listener is taken from the context in onAttach, which runs before
 * onViewCreated wires the button.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.wired

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.dorvania.yicamera.R

class WiringPrepareStepsFragment : Fragment() {

    private lateinit var listener: WiringStepListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host context, WiringPrepareActivity in this flow, is expected to implement
            // WiringStepListener; a failed cast is caught and printed, and listener stays
            // unassigned.
            listener = context as WiringStepListener
        }
        catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_wiring_prepare_steps, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.nextButton)
            .setOnClickListener { listener.onNextStep() }
    }

    companion object {
        fun newInstance(): WiringPrepareStepsFragment {
            return WiringPrepareStepsFragment()
        }
    }
}
