/*
 * Second wizard step: asks whether the chime rings. Each change of the radio selection is written
 * to the host at once through setChimeRings. Next advances only after an option is checked, and
 * otherwise shows a Snackbar.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.wired.mechanical

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dorvania.yicamera.R
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.fragment_ring_chime.*

class RingChimeFragment : Fragment() {

    private lateinit var listener: WiringStepListener

    companion object {
        fun newInstance(): RingChimeFragment = RingChimeFragment()
    }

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
        return inflater.inflate(R.layout.fragment_ring_chime, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        nextButton.setOnClickListener {
            // checkedRadioButtonId is -1 when nothing is selected, so this requires a choice
            // before goNext.
            if (ringChimeRadioGroup.checkedRadioButtonId > -1) {
                listener.goNext()
            } else {
                Snackbar.make(nextButton, R.string.doorbel_chime_error, Snackbar.LENGTH_SHORT).show()
            }
        }

        // Any id other than yesRadioButton stores false, including -1 if the selection is cleared.
        ringChimeRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.yesRadioButton) {
                listener.setChimeRings(true)
            } else {
                listener.setChimeRings(false)
            }
        }
    }
}
