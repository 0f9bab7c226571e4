/*
 * Feeds a sticky-header list from a private copy of the diary rows. getItemViewType gives entries
 * type 0 and placeholder rows type 1, so the list reuses a view only for a row of the same layout.
 * getView then picks contentView or tipView by the row's type. getHeaderId returns headId, which
 * ties rows of the same day to one header. timeZone is used for both the header dates and the
 * entry times, so setTimeZone redraws every row.
 */
package com.syvolin.babycam.diary

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.syvolin.babycam.R
import com.syvolin.babycam.util.DateUtil
import com.syvolin.base.prefs.SecurityHttpUtil
import com.syvolin.base.view.StickyHeaderAdapter
import java.util.TimeZone

/**
 * The rows of the diary list (BabyDiaryFragment), grouped under the day of their headId: an entry
 * shows its picture, time and text with its menu button (ivSet, which carries the entry as tag),
 * a placeholder row the tip of its type with the service buttons. Taps on the buttons go to the
 * fragment.
 */
class BabyDiaryAdapter(private val fragment: BabyDiaryFragment) : BaseAdapter(), StickyHeaderAdapter {
    /**
     * Replaced only through setData; the adapter never changes it in place.
     */
    private var data: List<BabyDiary> = emptyList()
    private var timeZone: TimeZone = TimeZone.getDefault()

    /**
     * Redraws every row, since all header and time texts depend on the zone.
     */
    fun setTimeZone(timeZone: TimeZone) {
        this.timeZone = timeZone
        notifyDataSetChanged()
    }

    fun setData(data: List<BabyDiary>) {
        // Copies the list, so later changes to the caller's list cannot change the rows without a
        // notify.
        this.data = ArrayList(data)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = data.size

    override fun getItem(position: Int): BabyDiary = data[position]

    /**
     * An entry's server id; placeholder rows return whatever id they were given.
     */
    override fun getItemId(position: Int): Long = data[position].id

    /**
     * Two types for the two row layouts. The list recycles views by type, so contentView only
     * receives item_baby_diary views and tipView only item_baby_diary_tip views.
     */
    override fun getViewTypeCount(): Int = 2

    override fun getItemViewType(position: Int): Int =
        if (data[position].type == BabyDiary.BABY_DIARY_CONTENT) 0 else 1

    /**
     * Rows with the same headId share one header; entries of one day carry the same start-of-day
     * value.
     */
    override fun getHeaderId(position: Int): Long = data[position].headId

    override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.item_baby_diary_header, parent, false)
        val diary = data[position]
        // The header view carries its row's entry as its tag.
        view.tag = diary
        view.findViewById<TextView>(R.id.tvDiaryHeader).text =
            DateUtil.formatToYearMonthDay(diary.headId, timeZone)
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val diary = data[position]
        return if (diary.type == BabyDiary.BABY_DIARY_CONTENT) {
            contentView(diary, convertView, parent)
        } else {
            tipView(diary, convertView, parent)
        }
    }

    private fun contentView(diary: BabyDiary, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.item_baby_diary, parent, false)
        // The entry's createTime is shown as hour and minute in the adapter's zone.
        view.findViewById<TextView>(R.id.tvDiaryTime).text = DateUtil.formatToHourMinute(diary.createTime, timeZone)
        view.findViewById<TextView>(R.id.tvDiaryDesc).text = diary.description
        val set = view.findViewById<View>(R.id.ivSet)
        // The menu button carries the entry it belongs to, so the fragment's single click handler
        // can tell which entry was tapped. The tag is reset on every bind because the view may be
        // recycled.
        set.tag = diary
        set.setOnClickListener(fragment)
        val picture = view.findViewById<ImageView>(R.id.ivDiaryPic)
        if (!TextUtils.isEmpty(diary.imageUrl)) {
            // With a nonce, the URL is passed through SecurityHttpUtil.wrapUrl before loading;
            // otherwise the plain imageUrl is loaded.
            val url = if (!TextUtils.isEmpty(diary.nonce)) SecurityHttpUtil.wrapUrl(diary.imageUrl, diary.nonce) else diary.imageUrl
            Glide.with(fragment).load(GlideUrl(url)).placeholder(com.syvolin.base.R.drawable.ic_message_pic).into(picture)
        } else {
            // Cancels any load still pending on a recycled view, so an earlier entry's picture
            // cannot arrive after the placeholder is set.
            Glide.with(fragment).clear(picture)
            picture.setImageResource(com.syvolin.base.R.drawable.ic_message_pic)
        }
        return view
    }

    private fun tipView(diary: BabyDiary, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.item_baby_diary_tip, parent, false)
        val learn = view.findViewById<TextView>(R.id.tvLearn)
        val buy = view.findViewById<TextView>(R.id.tvBuyBaby)
        val renew = view.findViewById<TextView>(R.id.tvRenew)
        learn.setOnClickListener(fragment)
        buy.setOnClickListener(fragment)
        renew.setOnClickListener(fragment)
        // Learn and buy show only for NO_SERVICE, and renew only for EXPIRED. An EMPTY row shows
        // none of the three buttons.
        learn.visibility = if (diary.type == BabyDiary.BABY_DIARY_NO_SERVICE) View.VISIBLE else View.GONE
        buy.visibility = if (diary.type == BabyDiary.BABY_DIARY_NO_SERVICE) View.VISIBLE else View.GONE
        renew.visibility = if (diary.type == BabyDiary.BABY_DIARY_EXPIRED) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tvDiaryTip).setText(
            when (diary.type) {
                // Any type other than NO_SERVICE and EXPIRED, such as EMPTY, gets the empty-day
                // text.
                BabyDiary.BABY_DIARY_NO_SERVICE -> R.string.baby_diary_no_service
                BabyDiary.BABY_DIARY_EXPIRED -> R.string.baby_diary_expired
                else -> R.string.baby_diary_empty
            }
        )
        return view
    }
}
