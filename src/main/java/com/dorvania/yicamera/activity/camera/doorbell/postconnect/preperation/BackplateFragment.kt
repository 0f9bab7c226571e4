/*
 * Lets the user choose one of three backplate options, flat, vertical or horizontal, and previews
 * that option's angle images in a swipeable pager with a tab indicator. Each show*Angle method
 * restyles all three option rows so only the chosen one is highlighted. It then refills
 * angleImageIds and calls setTabCount to rebuild the indicator and rewind the pager. onViewCreated
 * applies the flat option first, wires the rows and the confirm button, and only then attaches the
 * pager adapter over angleImageIds. Confirming calls goNext on the navigator that onAttach took
 * from the host.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.preperation

import android.content.Context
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
import androidx.viewpager2.widget.ViewPager2
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.camera.pager.PostConnectNavigator
import com.google.android.material.tabs.TabLayout

class BackplateFragment : Fragment() {
    /**
     * Assigned in onAttach by casting the host context; if the cast fails the exception is only
     * printed and the property stays unassigned.
     */
    lateinit var listener: PostConnectNavigator

    /**
     * Drawable ids of the preview images for the selected option, in page order; this list object
     * is handed to ImagePagerAdapter, and each show*Angle method clears and refills it rather than
     * replacing it.
     */
    private val angleImageIds: ArrayList<Int> = ArrayList()

    /**
     * Highlights the flat row with the filled icon, bold black text and a white background, and
     * resets the other two rows to the plain icon, normal grey text and light background. With
     * only one image there is nothing to swipe, so the indicator and reverse-angle hint are
     * hidden; INVISIBLE rather than GONE keeps their space.
     */
    private fun showFlatAngle() {
        requireView().findViewById<ImageView>(R.id.flatBackplateIcon)
            .setImageResource(R.drawable.ic_flat_backplate_filled)
        requireView().findViewById<TextView>(R.id.flatBackplateText)
            .setTextColor(ContextCompat.getColor(context!!, R.color.black))
        requireView().findViewById<TextView>(R.id.flatBackplateText)
            .setTypeface(null, Typeface.BOLD)
        requireView().findViewById<LinearLayout>(R.id.flatLayout)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.white))
        requireView().findViewById<ImageView>(R.id.verticalBackplateIcon)
            .setImageResource(R.drawable.ic_vertical_backplate)
        requireView().findViewById<TextView>(R.id.verticalBackplateText)
            .setTextColor(ContextCompat.getColor(context!!, R.color.color_4F4F4F))
        requireView().findViewById<LinearLayout>(R.id.verticalLayout)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_F7F7F8))
        requireView().findViewById<TextView>(R.id.verticalBackplateText)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<ImageView>(R.id.horizontalBackplateIcon)
            .setImageResource(R.drawable.ic_horizontal_backplate)
        requireView().findViewById<TextView>(R.id.horizontalBackplateText)
            .setTextColor(ContextCompat.getColor(context!!, R.color.color_4F4F4F))
        requireView().findViewById<LinearLayout>(R.id.horizontalLayout)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_F7F7F8))
        requireView().findViewById<TextView>(R.id.horizontalBackplateText)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<TabLayout>(R.id.backplateViewPagerIndicator).visibility =
            View.INVISIBLE
        requireView().findViewById<TextView>(R.id.seeReverseAngleTextView).visibility =
            View.INVISIBLE
        requireView().findViewById<TextView>(R.id.adjustTextView).text =
            getString(R.string.backplate_flat)

        // Refill the list before setTabCount, which rewinds the pager and asks the adapter to
        // reload; here one image gives one tab.
        angleImageIds.clear()
        angleImageIds.add(R.drawable.img_flat_angle)
        setTabCount(1)
    }

    /**
     * Same restyling as showFlatAngle but with the horizontal row highlighted; the indicator and
     * hint are shown because this option has two images.
     */
    private fun showHorizontalAngle() {
        requireView().findViewById<ImageView>(R.id.flatBackplateIcon)
            .setImageResource(R.drawable.ic_flat_backplate)
        requireView().findViewById<TextView>(R.id.flatBackplateText)
            .setTextColor(ContextCompat.getColor(context!!, R.color.color_4F4F4F))
        requireView().findViewById<TextView>(R.id.flatBackplateText)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<LinearLayout>(R.id.flatLayout)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_F7F7F8))
        requireView().findViewById<ImageView>(R.id.verticalBackplateIcon)
            .setImageResource(R.drawable.ic_vertical_backplate)
        requireView().findViewById<TextView>(R.id.verticalBackplateText)
            .setTextColor(ContextCompat.getColor(context!!, R.color.color_4F4F4F))
        requireView().findViewById<LinearLayout>(R.id.verticalLayout)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_F7F7F8))
        requireView().findViewById<TextView>(R.id.verticalBackplateText)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<ImageView>(R.id.horizontalBackplateIcon)
            .setImageResource(R.drawable.ic_horizontal_backplate_filled)
        requireView().findViewById<TextView>(R.id.horizontalBackplateText)
            .setTextColor(ContextCompat.getColor(context!!, R.color.black))
        requireView().findViewById<LinearLayout>(R.id.horizontalLayout)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.white))
        requireView().findViewById<TextView>(R.id.horizontalBackplateText)
            .setTypeface(null, Typeface.BOLD)
        requireView().findViewById<TabLayout>(R.id.backplateViewPagerIndicator).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.seeReverseAngleTextView).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.adjustTextView).text =
            getString(R.string.backplate_horizontal)
        // Left then right, so page 0 is the left image and page 1 the right, matching the two tabs
        // made by setTabCount(2).
        angleImageIds.clear()
        angleImageIds.add(R.drawable.img_horizontal_angle_left)
        angleImageIds.add(R.drawable.img_horizontal_angle_right)
        setTabCount(2)
    }

    /**
     * Highlights the vertical row and shows the indicator and hint, as the horizontal option does.
     */
    private fun showVerticalAngle() {
        requireView().findViewById<ImageView>(R.id.flatBackplateIcon)
            .setImageResource(R.drawable.ic_flat_backplate)
        requireView().findViewById<TextView>(R.id.flatBackplateText)
            .setTextColor(ContextCompat.getColor(context!!, R.color.color_4F4F4F))
        requireView().findViewById<TextView>(R.id.flatBackplateText)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<LinearLayout>(R.id.flatLayout)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_F7F7F8))

        requireView().findViewById<ImageView>(R.id.verticalBackplateIcon)
            .setImageResource(R.drawable.ic_vertical_backplate_filled)
        requireView().findViewById<TextView>(R.id.verticalBackplateText)
            .setTextColor(ContextCompat.getColor(context!!, R.color.black))
        requireView().findViewById<LinearLayout>(R.id.verticalLayout)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.white))
        requireView().findViewById<TextView>(R.id.verticalBackplateText)
            .setTypeface(null, Typeface.BOLD)

        requireView().findViewById<ImageView>(R.id.horizontalBackplateIcon)
            .setImageResource(R.drawable.ic_horizontal_backplate)
        requireView().findViewById<TextView>(R.id.horizontalBackplateText)
            .setTextColor(ContextCompat.getColor(context!!, R.color.color_4F4F4F))
        requireView().findViewById<LinearLayout>(R.id.horizontalLayout)
            .setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_F7F7F8))
        requireView().findViewById<TextView>(R.id.horizontalBackplateText)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<TabLayout>(R.id.backplateViewPagerIndicator).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.seeReverseAngleTextView).visibility =
            View.VISIBLE
        // Up then down become pages 0 and 1, filled before setTabCount so the reload sees both
        // ids.
        angleImageIds.clear()
        angleImageIds.add(R.drawable.img_vertical_angle_up)
        angleImageIds.add(R.drawable.img_vertical_angle_down)
        requireView().findViewById<TextView>(R.id.adjustTextView).text =
            getString(R.string.backplate_vertical)
        setTabCount(2)
    }

    /**
     * Rebuilds the indicator with one tab per image, then puts both indicator and pager back on
     * page 0. Switching from page 1 of a two-image option to flat therefore starts the one-image
     * list at its only page. tabCount is expected to equal angleImageIds.size; 0 gives no tabs
     * because 1..0 is empty.
     */
    private fun setTabCount(tabCount: Int) {
        requireView().findViewById<TabLayout>(R.id.backplateViewPagerIndicator)
            .removeAllTabs() // Resetting any existing tabs
        val tabsContainer = requireView().findViewById<TabLayout>(R.id.backplateViewPagerIndicator)
        // Tabs get no text or icon; they only show the position.
        for (i in 1..tabCount) {
            val tab = tabsContainer.newTab()
            tabsContainer.addTab(tab)
        }

        requireView().findViewById<TabLayout>(R.id.backplateViewPagerIndicator)
            .setScrollPosition(0, 0f, true)
        requireView().findViewById<ViewPager2>(R.id.backplateImageViewPager)
            .setCurrentItem(0, false)
        // During the first showFlatAngle call from onViewCreated the adapter is still null, so the
        // safe call skips the reload; the adapter is created later over the already filled list.
        requireView().findViewById<ViewPager2>(R.id.backplateImageViewPager).adapter?.notifyDataSetChanged()
    }

    /**
     * Tab clicks are not linked back to the pager here, so the indicator only follows the pager.
     */
    private fun setupImagePager() {
        requireView().findViewById<ViewPager2>(R.id.backplateImageViewPager).adapter =
            ImagePagerAdapter(angleImageIds)

        requireView().findViewById<ViewPager2>(R.id.backplateImageViewPager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Moves the indicator to the page just swiped to; for example, page 1 of the
                    // vertical images marks the second tab.
                    requireView().findViewById<TabLayout>(R.id.backplateViewPagerIndicator)
                        .setScrollPosition(position, 0f, true)
                }
            })
    }

    /**
     * The host must implement PostConnectNavigator for the confirm button's goNext call to reach
     * it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as PostConnectNavigator
        } catch (e: ClassCastException) {
            // The hosting activity does not implement the listener interface
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_backplate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Flat is the default and is applied before the pager exists, so the list already holds
        // the flat image when setupImagePager creates the adapter.
        showFlatAngle()

        requireView().findViewById<LinearLayout>(R.id.flatLayout)
            .setOnClickListener { showFlatAngle() }
        requireView().findViewById<LinearLayout>(R.id.verticalLayout)
            .setOnClickListener { showVerticalAngle() }
        requireView().findViewById<LinearLayout>(R.id.horizontalLayout)
            .setOnClickListener { showHorizontalAngle() }

        // Advances the flow; the chosen option itself is not passed along.
        requireView().findViewById<Button>(R.id.useThisBackplateButton)
            .setOnClickListener { listener.goNext() }

        setupImagePager()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): BackplateFragment {
            return BackplateFragment()
        }
    }
}
