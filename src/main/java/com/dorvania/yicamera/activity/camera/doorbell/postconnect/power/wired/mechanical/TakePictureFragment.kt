/*
 * First wizard step: shows the photo instruction layout, and its Next button only asks the host to
 * move to the following page.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.wired.mechanical

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dorvania.yicamera.R
import kotlinx.android.synthetic.main.fragment_take_picture.*

class TakePictureFragment : Fragment() {

    // Set in onAttach from the host activity, which must implement WiringStepListener.
    private lateinit var listener: WiringStepListener

    companion object {
        fun newInstance(): TakePictureFragment = TakePictureFragment()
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
        return inflater.inflate(R.layout.fragment_take_picture, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        nextButton.setOnClickListener {
            listener.goNext()
        }
    }
}
