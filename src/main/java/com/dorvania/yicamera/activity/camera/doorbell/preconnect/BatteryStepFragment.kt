/*
 * Shows one pre-connect page, chosen by the "page" argument as an index into HINTS, and forwards
 * its button taps to the host activity. The host is taken as a PreConnectListener on attach and
 * released on detach. A host that does not implement it leaves both buttons doing nothing.
 */
package com.dorvania.yicamera.activity.camera.doorbell.preconnect

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dorvania.yicamera.R

/**
 * One pre-connect page: its hint, a next button that asks the host (a PreConnectListener) for the
 * following page, and on the insert-battery page a link to the battery removal steps.
 */
class BatteryStepFragment : Fragment() {
    private var listener: PreConnectListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A safe cast, so a host of another type gives null rather than a crash, and the taps
        // below become no-ops.
        listener = context as? PreConnectListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_pre_connect_step, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The page index must be 0 to 3, matching the four entries of HINTS; newInstance is the
        // only place the argument is set.
        val page = requireArguments().getInt(KEY_PAGE)
        view.findViewById<TextView>(R.id.tvPreConnectHint).setText(HINTS[page])
        view.findViewById<Button>(R.id.nextButton).setOnClickListener { listener?.next() }
        val remove = view.findViewById<TextView>(R.id.tvRemoveBattery)
        // Only page 2, the insert-battery hint, shows the remove-battery link.
        remove.visibility = if (page == 2) View.VISIBLE else View.GONE
        remove.setOnClickListener { listener?.removeBattery() }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment holds no reference to an activity it has left.
        listener = null
    }

    companion object {
        private const val KEY_PAGE = "page"
        private val HINTS = intArrayOf(
            R.string.pre_connect_hint_charge, R.string.pre_connect_hint_remove_frame,
            R.string.pre_connect_hint_insert_battery, R.string.pre_connect_hint_check_power
        )

        fun newInstance(page: Int) = BatteryStepFragment().apply {
            arguments = Bundle().apply { putInt(KEY_PAGE, page) }
        }
    }
}
