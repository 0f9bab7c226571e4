/*
 * Lets the user pick a mechanical or digital chime, shown as two images in a ViewPager2 that only
 * code can page. Tapping either label moves the pager and swaps the highlighted style and the next
 * button's text between the labels. The pager's current page is the only record of the choice. The
 * next button reads that page to launch the matching chime activity for a result, which is then
 * handed on to the host activity.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.wired

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.wired.digital.DigitalChimeActivity
import com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.wired.mechanical.MechanicalChimeActivity

class SelectChimeFragment : Fragment() {

    /**
     * The two chime activities get separate codes, but onActivityResult treats both the same.
     */
    private val digitalChimeRequestCode = 10001
    private val mechanicalChimeRequestCode = 10002

    /**
     * Drawable ids backing the pager, in the order setupChimePager adds them; the adapter holds
     * this same list object.
     */
    private val chimeImages = mutableListOf<Int>()

    // Pass the result on to the host activity and close it once the flow completed
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activity?.setResult(resultCode)
        // Only a completed chime flow closes the host; on any other code the user stays on this
        // selection.
        if (resultCode == Activity.RESULT_OK) {
            activity?.finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_select_chime, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupChimePager()
        requireView().findViewById<TextView>(R.id.mechanicalChimeTextView).setOnClickListener { showMechanicalChimeTab() }
        requireView().findViewById<TextView>(R.id.digitalChimeTextView).setOnClickListener { showDigitalChimeTab() }
        // Before any label tap the pager sits on page 0, so next launches the mechanical chime
        // flow.
        requireView().findViewById<Button>(R.id.nextButton).setOnClickListener { openChimeActivity() }
    }

    /**
     * Mirror of showMechanicalChimeTab: selects page 1, gives the digital label a white background
     * with bold black text, and gives the mechanical label the inactive colors at normal weight.
     */
    private fun showDigitalChimeTab() {
        requireView().findViewById<ViewPager2>(R.id.chimeViewPager).currentItem = 1
        requireView().findViewById<TextView>(R.id.digitalChimeTextView).apply {
            setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white
                )
            )
            setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            // A null typeface keeps the default font family and applies only the style.
            setTypeface(null, Typeface.BOLD)
        }
        requireView().findViewById<TextView>(R.id.mechanicalChimeTextView).apply {
            setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_F7F7F8
                )
            )
            setTextColor(ContextCompat.getColor(requireContext(), R.color.color_B84F4F4F))
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<Button>(R.id.nextButton).setText(R.string.power_digital_chime)
    }

    private fun showMechanicalChimeTab() {
        // Page 0 holds the mechanical image because setupChimePager adds that image first.
        requireView().findViewById<ViewPager2>(R.id.chimeViewPager).currentItem = 0
        requireView().findViewById<TextView>(R.id.digitalChimeTextView).apply {
            setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_F7F7F8
                )
            )
            setTextColor(ContextCompat.getColor(requireContext(), R.color.color_B84F4F4F))
            setTypeface(null, Typeface.NORMAL)
        }
        requireView().findViewById<TextView>(R.id.mechanicalChimeTextView).apply {
            setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white
                )
            )
            setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            setTypeface(null, Typeface.BOLD)
        }
        requireView().findViewById<Button>(R.id.nextButton).setText(R.string.power_mechanical_chime)
    }

    // Page 1 shows the digital chime, page 0 the mechanical one
    private fun openChimeActivity() {
        val selectedItem = requireView().findViewById<ViewPager2>(R.id.chimeViewPager).currentItem
        // Any page other than 1 falls through to the mechanical branch.
        if (selectedItem == 1) {
            startActivityForResult(
                Intent(activity, DigitalChimeActivity::class.java).apply {
                    // This flag is sent only on the digital launch; the mechanical launch carries
                    // no extras.
                    putExtra("show_diode_screen", true)
                },
                digitalChimeRequestCode
            )
        }
        else {
            startActivityForResult(
                Intent(activity, MechanicalChimeActivity::class.java),
                mechanicalChimeRequestCode
            )
        }
    }

    private fun setupChimePager() {
        requireView().findViewById<ViewPager2>(R.id.chimeViewPager).apply {
            // Swiping is off, so the page changes only through the label taps, which keeps the
            // label styles and button text matched to the image shown.
            isUserInputEnabled = false
        }
        // Cleared first because the list lives as long as the fragment, not its view. Without
        // this, a recreated view would append the two images again and the pager would show four
        // pages.
        chimeImages.clear()
        chimeImages.add(R.drawable.img_mechanical_chime)
        chimeImages.add(R.drawable.img_digital_chime)
        // The adapter gets the same list object, so its item count is chimeImages.size, which is 2
        // here.
        requireView().findViewById<ViewPager2>(R.id.chimeViewPager).adapter = ChimeImagePagerAdapter(chimeImages)
    }

    companion object {
        fun newInstance(): SelectChimeFragment {
            return SelectChimeFragment()
        }
    }
}
