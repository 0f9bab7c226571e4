/*
 * Lets the user pick how the device is powered (wired AC, battery or USB) and then opens the setup
 * activity for that choice. Each tile click calls showWired, showBattery or showUsb, which record
 * the choice in selectedSource and restyle all three tiles plus the shared button, text, notes and
 * picture. The button click reads selectedSource and starts the matching activity for a result,
 * with the source constant as the request code. A RESULT_OK reply finishes the host activity. The
 * screen starts in the wired state because onViewCreated calls showWired before any listener is
 * set.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.preperation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.battery.BatterySourceActivity
import com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.usb.UsbSourceActivity
import com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.wired.WiringPrepareActivity
import com.dorvania.yicamera.activity.camera.pager.PostConnectNavigator

class PowerSourceFragment : Fragment() {

    /**
     * Source codes; each is also the request code for the activity it starts.
     */
    private val wiredSource = 10001
    private val batterySource = 10002
    private val usbSource = 10003


    /**
     * Current choice, read by the button click. It starts as wired to match the initial showWired
     * call and is changed only by the three show methods.
     */
    private var selectedSource = wiredSource

    /**
     * Host navigator cast in onAttach; stays null if the host does not implement
     * PostConnectNavigator.
     */
    private var listener: PostConnectNavigator? = null

    /**
     * Selects battery. The battery tile gets the filled icon, black bold text and white
     * background, and the other two revert to the outline icon, 4F4F4F normal text and F7F7F8
     * background. It needs an attached fragment with a view, since requireView and context!! throw
     * otherwise.
     */
    private fun showBattery() {
        selectedSource = batterySource
        requireView().findViewById<ImageView>(R.id.wiredIcon)
            .setImageResource(R.drawable.ic_wired_ac_power)

        requireView().findViewById<TextView>(R.id.wiredText)
            .setTextColor(ContextCompat.getColor(context!!, R.color.color_4F4F4F))

        requireView().findViewById<LinearLayout>(R.id.wiredLayout)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_F7F7F8))
        requireView().findViewById<TextView>(R.id.wiredText).setTypeface(null, Typeface.NORMAL)


        requireView().findViewById<ImageView>(R.id.batteryIcon)
            .setImageResource(R.drawable.ic_battery_power_filled)

        requireView().findViewById<TextView>(R.id.batteryText)
            .setTextColor(ContextCompat.getColor(context!!, R.color.black))

        requireView().findViewById<LinearLayout>(R.id.batteryLayout)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.white))
        requireView().findViewById<TextView>(R.id.batteryText).setTypeface(null, Typeface.BOLD)


        requireView().findViewById<ImageView>(R.id.usbIcon).setImageResource(R.drawable.ic_usb_power)

        requireView().findViewById<TextView>(R.id.usbText)
            .setTextColor(ContextCompat.getColor(context!!, R.color.color_4F4F4F))

        requireView().findViewById<LinearLayout>(R.id.usbLayout)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_F7F7F8))
        requireView().findViewById<TextView>(R.id.usbText).setTypeface(null, Typeface.NORMAL)

        requireView().findViewById<Button>(R.id.usePowerButton)
            .setText(getString(R.string.power_use_battery_power))

        requireView().findViewById<TextView>(R.id.powerSourceContent)
            .setText(getString(R.string.power_content_battery))

        // Battery hides both notes. INVISIBLE rather than GONE keeps their space, so the layout
        // below does not shift between choices.
        requireView().findViewById<TextView>(R.id.powerSourceNoteTextView)
            .setVisibility(View.INVISIBLE)

        requireView().findViewById<TextView>(R.id.powerSourceSubNoteTextView)
            .setVisibility(View.INVISIBLE)

        requireView().findViewById<ImageView>(R.id.powerImageView)
            .setImageResource(R.drawable.img_power_battery)
    }

    /**
     * Selects USB with the same tile styling pattern, and is the only choice that shows both
     * notes.
     */
    private fun showUsb() {
        selectedSource = usbSource
        requireView().findViewById<ImageView>(R.id.wiredIcon)
            .setImageResource(R.drawable.ic_wired_ac_power)

        requireView().findViewById<TextView>(R.id.wiredText)
            .setTextColor(ContextCompat.getColor(context!!, R.color.color_4F4F4F))

        requireView().findViewById<LinearLayout>(R.id.wiredLayout)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_F7F7F8))
        requireView().findViewById<TextView>(R.id.wiredText).setTypeface(null, Typeface.NORMAL)


        requireView().findViewById<ImageView>(R.id.batteryIcon)
            .setImageResource(R.drawable.ic_battery_power)

        requireView().findViewById<TextView>(R.id.batteryText)
            .setTextColor(ContextCompat.getColor(context!!, R.color.color_4F4F4F))

        requireView().findViewById<LinearLayout>(R.id.batteryLayout)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_F7F7F8))
        requireView().findViewById<TextView>(R.id.batteryText).setTypeface(null, Typeface.NORMAL)


        requireView().findViewById<ImageView>(R.id.usbIcon)
            .setImageResource(R.drawable.ic_usb_power_filled)

        requireView().findViewById<TextView>(R.id.usbText)
            .setTextColor(ContextCompat.getColor(context!!, R.color.black))

        requireView().findViewById<LinearLayout>(R.id.usbLayout)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.white))
        requireView().findViewById<TextView>(R.id.usbText).setTypeface(null, Typeface.BOLD)

        requireView().findViewById<Button>(R.id.usePowerButton)
            .setText(getString(R.string.power_use_usb_power))

        requireView().findViewById<TextView>(R.id.powerSourceContent)
            .setText(getString(R.string.power_content_usb))

        requireView().findViewById<TextView>(R.id.powerSourceNoteTextView)
            .setVisibility(View.VISIBLE)

        requireView().findViewById<TextView>(R.id.powerSourceSubNoteTextView)
            .setVisibility(View.VISIBLE)

        requireView().findViewById<ImageView>(R.id.powerImageView)
            .setImageResource(R.drawable.img_power_usb)
    }

    /**
     * Selects wired AC, which is also the initial state set in onViewCreated; wired shows only the
     * sub-note and hides the main note.
     */
    private fun showWired() {
        selectedSource = wiredSource
        requireView().findViewById<ImageView>(R.id.wiredIcon)
            .setImageResource(R.drawable.ic_wired_ac_power_filled)

        requireView().findViewById<TextView>(R.id.wiredText)
            .setTextColor(ContextCompat.getColor(context!!, R.color.black))

        requireView().findViewById<LinearLayout>(R.id.wiredLayout)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.white))
        requireView().findViewById<TextView>(R.id.wiredText).setTypeface(null, Typeface.BOLD)


        requireView().findViewById<ImageView>(R.id.batteryIcon)
            .setImageResource(R.drawable.ic_battery_power)

        requireView().findViewById<TextView>(R.id.batteryText)
            .setTextColor(ContextCompat.getColor(context!!, R.color.color_4F4F4F))

        requireView().findViewById<LinearLayout>(R.id.batteryLayout)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_F7F7F8))
        requireView().findViewById<TextView>(R.id.batteryText).setTypeface(null, Typeface.NORMAL)


        requireView().findViewById<ImageView>(R.id.usbIcon).setImageResource(R.drawable.ic_usb_power)

        requireView().findViewById<TextView>(R.id.usbText)
            .setTextColor(ContextCompat.getColor(context!!, R.color.color_4F4F4F))

        requireView().findViewById<LinearLayout>(R.id.usbLayout)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_F7F7F8))
        requireView().findViewById<TextView>(R.id.usbText).setTypeface(null, Typeface.NORMAL)


        requireView().findViewById<Button>(R.id.usePowerButton)
            .setText(getString(R.string.power_use_ac_power))

        requireView().findViewById<TextView>(R.id.powerSourceContent)
            .setText(getString(R.string.power_content_wired_ac))

        requireView().findViewById<TextView>(R.id.powerSourceNoteTextView)
            .setVisibility(View.INVISIBLE)

        requireView().findViewById<TextView>(R.id.powerSourceSubNoteTextView)
            .setVisibility(View.VISIBLE)

        requireView().findViewById<ImageView>(R.id.powerImageView)
            .setImageResource(R.drawable.img_power_wired_ac)
    }

    /**
     * Any RESULT_OK from the setup activities closes the host activity, whatever the request code.
     * Other results, such as a cancel, leave the user on this screen to pick again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            activity?.finish()
        }
    }

    /**
     * A host that is not a PostConnectNavigator only logs the ClassCastException, so attaching
     * still succeeds and listener stays null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as PostConnectNavigator
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_power_source, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Applies the wired styling before the listeners exist, so the first frame matches the
        // initial value of selectedSource.
        showWired()

        requireView().findViewById<LinearLayout>(R.id.wiredLayout).setOnClickListener {
            showWired()
        }

        requireView().findViewById<LinearLayout>(R.id.batteryLayout).setOnClickListener {
            showBattery()
        }

        requireView().findViewById<LinearLayout>(R.id.usbLayout).setOnClickListener {
            showUsb()
        }

        // Launches the flow for whatever selectedSource holds at click time. For example, after
        // tapping the USB tile selectedSource is 10003, so UsbSourceActivity starts with request
        // code 10003.
        requireView().findViewById<Button>(R.id.usePowerButton).setOnClickListener {

            when (selectedSource) {
                wiredSource -> {
                    val intent = Intent(activity, WiringPrepareActivity::class.java)
                    startActivityForResult(intent, wiredSource)
                }

                batterySource -> {
                    val intent = Intent(activity, BatterySourceActivity::class.java)
                    startActivityForResult(intent, batterySource)
                }

                usbSource -> {
                    val intent = Intent(activity, UsbSourceActivity::class.java)
                    startActivityForResult(intent, usbSource)
                }

                else -> {
                    // Fallback for any value outside the three codes opens the wired flow.
                    val intent = Intent(activity, WiringPrepareActivity::class.java)
                    startActivityForResult(intent, wiredSource)
                }
            }

        }
    }

    /**
     * Only delegates to the superclass; no view state is released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Takes no arguments, so every instance starts in the wired state.
         */
        fun newInstance(): PowerSourceFragment {
            return PowerSourceFragment()
        }
    }
}
