/*
 * Shows the last step of the mechanical chime wiring flow. On each resume it reads the chime
 * answer stored in the host through WiringStepListener and picks the matching image and
 * description, and it clears both on pause. The Next button opens DigitalChimeActivity for a
 * result. That result code is passed on to the host activity, which finishes only on RESULT_OK.
 * The host must implement WiringStepListener, because the listener is taken from it in onAttach
 * and used in onResume.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.wired.mechanical

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.wired.digital.DigitalChimeActivity
import kotlinx.android.synthetic.main.fragment_chime_wiring.*

class ChimeWiringFragment : Fragment() {
    companion object {
        fun newInstance(): ChimeWiringFragment = ChimeWiringFragment()
    }

    // Passed to startActivityForResult. onActivityResult forwards every result it receives and
    // does not compare against this value.
    private val requestCode = 10001

    private lateinit var listener: WiringStepListener
    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            listener = context as WiringStepListener
        } catch (ex: ClassCastException) {
            ex.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chime_wiring, container, false)
    }

    override fun onPause() {
        super.onPause()

        chimeWiringImageView.setImageDrawable(null)
        chimeWiringTextView.text = ""
    }

    override fun onResume() {
        // Reads the answer that RingChimeFragment stored through setChimeRings. It is checked
        // again on every resume, so going back and changing the answer shows the other image and
        // text here.
        if (listener.shouldRingChime()) {
            chimeWiringImageView.setImageResource(R.drawable.img_chime_wiring_ring)
            chimeWiringTextView.text = getString(R.string.doorbell_should_ring_chime_description)
        } else {
            chimeWiringImageView.setImageResource(R.drawable.img_chime_wiring_no_ring)
            chimeWiringTextView.text = getString(R.string.doorbell_should_not_ring_chime_description)
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        nextButton.setOnClickListener {
            startActivityForResult(Intent(activity, DigitalChimeActivity::class.java), requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Copies the child's result onto the host. For example, RESULT_CANCELED leaves the host
        // open on this page with CANCELED as its pending result, while RESULT_OK also closes the
        // host.
        activity?.setResult(resultCode)
        if (resultCode == Activity.RESULT_OK) {
            activity?.finish()
        }
    }
}
