/*
 * Shows one setup screen whose next button launches InstallDoorbellActivity for a result. The code
 * that comes back is copied onto the host activity. Only RESULT_OK also closes the host, so a
 * finished install flow ends this screen while a cancel leaves the user here.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.usb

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

class WireDoorbellUsbFragment : Fragment() {

    /**
     * Request code for the install launch; onActivityResult never compares it, so every result
     * delivered to this fragment is handled the same way.
     */
    private val requestCode = 10001

    // Pass the result on to the host activity and close it once the flow completed
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Set even on a cancel, so the host returns this code when it is later closed, unless it
        // sets another one first.
        activity?.setResult(resultCode)
        if (resultCode == Activity.RESULT_OK) {
            activity?.finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_wire_doorbell_usb, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.nextButton).setOnClickListener {
            startActivityForResult(
                Intent(activity, InstallDoorbellActivity::class.java),
                requestCode
            )
        }
    }

    companion object {
        fun newInstance(): WireDoorbellUsbFragment {
            return WireDoorbellUsbFragment()
        }
    }
}
