/*
 * Second battery backplate step: its next button starts InstallDoorbellActivity for a result, and
 * that result is passed on to the hosting activity. Unlike step one it does not use
 * BatteryStepListener, so it never moves the pager itself. Leaving this step depends on the
 * started activity's outcome or on the host's own controls.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.battery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.camera.doorbell.postconnect.install.InstallDoorbellActivity

class InstallBackplateBatteryStepTwoFragment : Fragment() {
    /**
     * Passed to startActivityForResult; onActivityResult does not compare against it.
     */
    private val requestCode = 10001

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result code, including RESULT_CANCELED, becomes the host's result, but only
        // RESULT_OK also finishes the host; for any other code the user stays on this step.
        activity?.setResult(resultCode)
        if (resultCode == Activity.RESULT_OK) {
            activity?.finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_install_backplate_battery_step_two, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.nextButton).apply {
            setOnClickListener {
                // Started from the fragment (not the button's hidden View method), so the result
                // comes back to this fragment's onActivityResult.
                this@InstallBackplateBatteryStepTwoFragment.startActivityForResult(Intent(activity, InstallDoorbellActivity::class.java), requestCode)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {

        fun create(): InstallBackplateBatteryStepTwoFragment {
            return InstallBackplateBatteryStepTwoFragment()
        }
    }
}
