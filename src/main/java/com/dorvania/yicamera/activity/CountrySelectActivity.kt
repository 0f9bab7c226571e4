/*
 * Shows a list of countries for choosing the app locale, grouped under section letters, with a
 * side bubble scroller. populateCountries copies RegionConfig.locales and sorts them by Chinese or
 * English name, depending on the device locale. It then flattens them into items, where each
 * section Char comes before its countries, and the adapter draws each entry by its type. Scroller
 * moves scroll the list and set programmaticScroll, while scrolls by the user update the
 * highlighted section. Tapping a country stores it through RegionConfig.setLocale and closes the
 * screen with RESULT_OK.
 */
package com.dorvania.yicamera.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.bean.gson.LocaleInfo
import com.dorvania.yicamera.config.RegionConfig
import com.dorvania.yicamera.util.DisplayUtil
import com.dorvania.yicamera.view.DividerItemDecoration
import com.dorvania.yicamera.view.slidebar.ScrollerListener
import com.dorvania.yicamera.view.slidebar.SectionScrollAdapter
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.ui.SimpleBarRootActivity
import kotlinx.android.synthetic.main.activity_select_country.*
import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import java.util.Locale

class CountrySelectActivity : SimpleBarRootActivity(), BaseRecyclerAdapter.ConnectionListener {
    // Section letters (Char) interleaved with the countries (LocaleInfo) under them
    private val items = mutableListOf<Any>()
    /**
     * Replaced in onCreate before it is handed to bubbleScroller, so section lookups always use
     * the instance the scroller holds.
     */
    private var sectionScrollAdapter = SectionScrollAdapter()
    private var countryAdapter = CountryAdapter(R.layout.item_country)
    /**
     * Sorted copy of RegionConfig.locales; items is built from it in this order.
     */
    private val countries = mutableListOf<LocaleInfo>()
    /**
     * Decides both how initials are derived and which name, Chinese or English, each row shows.
     */
    private var sortMode = SORT_CHINESE
    /**
     * Device locale read in populateCountries; the loop there declares a local locale of type
     * LocaleInfo that hides this field.
     */
    private lateinit var locale: Locale
    private lateinit var linearLayoutManager: LinearLayoutManager
    // Set when the list is scrolled from the bubble scroller, so the next scroll event is ignored
    private var programmaticScroll = false
    /**
     * Index into items, not into countries, of the current locale's row; it stays 0 (a section
     * header) when no country matches.
     */
    private var selectedPosition = 0
    private val scrollerListener = object : ScrollerListener {
        // Finds the first entry in items equal to the section's first title character and brings
        // it to the top; only Char entries can match, because a LocaleInfo never equals a Char.
        override fun onSectionScrolled(positionOffset: Float, sectionPosition: Int) {
            val section = sectionScrollAdapter.fromSectionIndex(sectionPosition)
            val c = section.getTitle()[0]
            var position = -1
            for (i in items.indices) {
                if (c == items[i]) {
                    position = i
                    break
                }
            }
            if (position >= 0) {
                linearLayoutManager.scrollToPositionWithOffset(position, 0)
                // Makes the next onScrolled skip its own section update, so the section picked on
                // the scroller stays highlighted.
                programmaticScroll = true
            }
        }

        // Same lookup and scroll as onSectionScrolled, run when a section is picked rather than
        // dragged over.
        override fun onSectionSelected(sectionPosition: Int) {
            val section = sectionScrollAdapter.fromSectionIndex(sectionPosition)
            val c = section.getTitle()[0]
            var position = -1
            for (i in items.indices) {
                if (c == items[i]) {
                    position = i
                    break
                }
            }
            if (position >= 0) {
                linearLayoutManager.scrollToPositionWithOffset(position, 0)
                programmaticScroll = true
            }
        }
    }

    inner class CountryAdapter(layoutId: Int) : BaseRecyclerAdapter(layoutId) {
        override fun getItemCount(): Int = items.size

        /**
         * Any entry that is not a LocaleInfo is treated as a section letter.
         */
        override fun getItemViewType(position: Int): Int {
            if (items[position] is LocaleInfo) {
                return VIEW_TYPE_COUNTRY
            }
            return VIEW_TYPE_SECTION
        }

        override fun onBindViewData(holder: BaseRecyclerAdapter.ViewHolder, position: Int) {
            if (getItemViewType(position) == VIEW_TYPE_SECTION) {
                val letter = items[position] as Char
                val tvSection = holder.getTextView(R.id.tvCountrySection)
                tvSection.text = letter.toString()
            } else {
                val locale = items[position] as LocaleInfo
                val tvCountry = holder.getTextView(R.id.tvCountry)
                if (sortMode == SORT_CHINESE) {
                    tvCountry.text = locale.chinese
                } else {
                    tvCountry.text = locale.english
                }
                // Compared with the adapter position, so selectedPosition has to be an index into
                // items.
                if (selectedPosition == position) {
                    tvCountry.setTextColor(resources.getColor(R.color.green100))
                } else {
                    tvCountry.setTextColor(resources.getColor(R.color.color_country))
                }
            }
        }

        /**
         * Section rows use their own layout; country rows fall back to the base adapter's
         * item_country layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == VIEW_TYPE_SECTION) {
                val view = LayoutInflater.from(baseContext).inflate(R.layout.item_country_section, parent, false)
                return BaseRecyclerAdapter.ViewHolder(view)
            }
            return super.onCreateViewHolder(parent, viewType)
        }
    }

    private fun populateCountries() {
        countries.clear()
        countries.addAll(RegionConfig.locales)
        val format = HanyuPinyinOutputFormat()
        format.caseType = HanyuPinyinCaseType.UPPERCASE
        format.toneType = HanyuPinyinToneType.WITHOUT_TONE
        locale = resources.configuration.locale
        // Chinese sorting is used only when the country is CN and the language is zh; for example,
        // zh-TW or en-CN both use English sorting.
        if (locale.country == "CN") {
            if (locale.language == Locale("zh").language) {
                sortMode = SORT_CHINESE
                countries.sortWith(ChineseNameComparator)
            } else {
                sortMode = SORT_ENGLISH
                countries.sortWith(EnglishNameComparator)
            }
        } else {
            sortMode = SORT_ENGLISH
            countries.sortWith(EnglishNameComparator)
        }
        items.clear()

        try {
            val currentLocaleInfo = RegionConfig.getCurrentLocale()

            // Last initial added as a section; since countries are sorted, equal initials usually
            // sit next to each other, and each change of initial starts a new section.
            var letter: Char? = null
            for (i in countries.indices) {
                val locale = countries[i]
                var initial: Char = '#'
                if (sortMode == SORT_ENGLISH) {
                    initial = locale.english.toUpperCase()[0]
                } else {
                    // Uses the first pinyin reading of the name's first character, uppercase and
                    // without tones, so a reading such as ZHONG gives 'Z'; when no reading comes
                    // back, the initial stays '#'.
                    val pyArr = PinyinHelper.toHanyuPinyinStringArray(locale.chinese[0], format)
                    if (pyArr != null && pyArr.size > 0) {
                        initial = pyArr[0][0]
                    }
                }
                // A new section letter is added before the first country that starts with it
                if (letter == null || letter != initial) {
                    letter = initial
                    items.add(letter)
                    items.add(locale)
                } else {
                    items.add(locale)
                }
                if (locale.code == currentLocaleInfo.code) {
                    // The country has just been added, so items.size - 1 is its index; for
                    // example, items [A, Albania] gives 1.
                    selectedPosition = items.size - 1
                    bubbleScroller.setSelectedSection(sectionScrollAdapter.getSectionIndex(initial.toString()))
                }
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }

        countryAdapter.notifyDataSetChanged()
        // Puts the current locale's row at the top, or the first header when nothing matched.
        linearLayoutManager.scrollToPositionWithOffset(selectedPosition, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_country)
        setTitle(getString(R.string.choose_location))
        // Has to be assigned before populateCountries, which uses this lateinit field to scroll.
        linearLayoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        recyclerView.setLayoutManager(linearLayoutManager)
        recyclerView.addItemDecoration(DividerItemDecoration(DisplayUtil.dpToPx(0.5f), resources.getColor(R.color.line_color)))
        sectionScrollAdapter = SectionScrollAdapter()
        // The scroller is wired before populateCountries, because that method sets the selected
        // section on it.
        bubbleScroller.setScrollerListener(scrollerListener)
        bubbleScroller.setSectionScrollAdapter(sectionScrollAdapter)
        countryAdapter.setItemClickListener(this)
        recyclerView.setAdapter(countryAdapter)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (programmaticScroll) {
                    programmaticScroll = false
                    return
                }
                // Scroll events are used only to keep the bubble scroller's highlight in step with
                // the list.
                val position = linearLayoutManager.findFirstVisibleItemPosition()
                // The last sections can never reach the top, so at the end of the list the last
                // section letter is highlighted instead. When items is empty, both sides are -1,
                // this branch runs, and the loop does nothing.
                if (linearLayoutManager.findLastVisibleItemPosition() == items.size - 1) {
                    // At the end of the list, highlight the last section
                    for (i in items.size - 1 downTo 0) {
                        val o = items[i]
                        if (o is Char) {
                            bubbleScroller.setSelectedSection(sectionScrollAdapter.getSectionIndex(o.toString()))
                            break
                        }
                    }
                } else {
                    // The highlight changes only when the first visible row is a header; for
                    // example, with [A, Albania, B, Belgium], first position 2 selects 'B', while
                    // position 1 keeps the current highlight.
                    val o = items[position]
                    if (o is Char) {
                        bubbleScroller.setSelectedSection(sectionScrollAdapter.getSectionIndex(o.toString()))
                    }
                }
            }
        })
        // Default highlight, which populateCountries replaces with the current locale's section
        // when one is found.
        bubbleScroller.setSelectedSection(0)
        populateCountries()
    }

    override fun onItemClick(view: View, position: Int) {
        // Taps on section headers are ignored.
        if (countryAdapter.getItemViewType(position) == VIEW_TYPE_SECTION) {
            return
        }
        val localeInfo = items[position] as LocaleInfo
        val intent = Intent()
        // The returned Intent carries no extras, so the caller must read the choice from
        // RegionConfig.
        RegionConfig.setLocale(localeInfo)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        private const val SORT_CHINESE = 0
        private const val SORT_ENGLISH = 1
        private const val VIEW_TYPE_COUNTRY = 1
        private const val VIEW_TYPE_SECTION = 2
    }
}
