/*
 * Shows one baby's diary as a paged list with sticky headers. Pages of twenty entries come from
 * BabyDiaryManager and are collected in the shared infos list, which is handed to BabyDiaryAdapter
 * after each page. Loading starts in onViewCreated with today and continues as scrolling nears the
 * end. It restarts from page 1 after a successful delete, a newly picked day or an OK result from
 * BabyDiaryInfoActivity. On the first page for today, placeholder entries for the baby service
 * status or an empty day are put at the top, and a per-entry popup offers caption editing, sharing
 * and deletion of the entry held in babyDiary.
 */
package com.syvolin.babycam.diary

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.PopupWindow
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.uber.autodispose.AutoDispose
import com.syvolin.babycam.BabyDiaryInfoActivity
import com.syvolin.babycam.BabyDiaryManager
import com.syvolin.babycam.BabyDiaryShareFragment
import com.syvolin.babycam.BabyInfoManager
import com.syvolin.babycam.BabyModuleManager
import com.syvolin.babycam.BabyServiceIntroductionActivity
import com.syvolin.babycam.BabyServiceManager
import com.syvolin.babycam.BabyServiceStatus
import com.syvolin.babycam.R
import com.syvolin.babycam.calendar.CalendarDay
import com.syvolin.babycam.util.DateUtil
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.bean.Account
import com.syvolin.base.log.AppLogger
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.log.AntsLog
import com.syvolin.cloud.newCloud.image.CloudRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_baby_diary.*
import java.util.TimeZone

/**
 * Handles clicks from the popup's three items and from views wired elsewhere, such as ivSet, whose
 * tag must hold the BabyDiary it belongs to.
 */
class BabyDiaryFragment : BaseFragment(), View.OnClickListener {

    /**
     * Read from the "baby_id" argument in onCreate; Bundle.getLong gives 0 when the key is
     * missing. Sent with every list request and to BabyDiaryInfoActivity.
     */
    private var babyId: Long = 0
    /**
     * The one list behind the adapter: cleared on a first page, grown by each later page, with
     * placeholders inserted at index 0. Item-click positions index straight into it.
     */
    private val infos = arrayListOf<BabyDiary>()
    private var babyDiaryAdapter: BabyDiaryAdapter? = null
    private var babyDiaryManager: BabyDiaryManager? = null
    private lateinit var mLinearLayoutManager: LinearLayoutManager

    lateinit var deviceManager: DeviceManager
    lateinit var userManager: Account
    private var popupWindow: PopupWindow? = null
    /**
     * Entry whose ivSet was tapped last; caption, share and delete all act on it, so it must be
     * set before any popup item is used.
     */
    private var babyDiary: BabyDiary? = null

    private var firstVisibleItem: Int = 0
    private var lastVisibleItem: Int = 0
    /**
     * Set to true by loadDiaryForSelectTime and never reset here; while it is false, requests send
     * -1 instead of a date.
     */
    private var isSelect = false

    lateinit var mBabyInfoManager: BabyInfoManager
    private var babyServiceStatus: BabyServiceStatus? = null
    /**
     * Cleared by resetTodayNoDiaryTip so that the next first page for today gets an empty-day
     * placeholder.
     */
    private var todayHasDiary = true

    /**
     * Keeps scrolling from starting a second page request while one is pending; set when a request
     * starts and cleared only in onNext.
     */
    private var loadingDiary = false
    private var selectTime: Long = 0

    /**
     * Next page to fetch, counted from 1. For example, after two successful loads it is 3; each
     * full reload sets it back to 1 first, and that is what makes onNext clear infos.
     */
    private var PAGE_NUM = 1
    private val PAGE_SIZE = 20

    val BABY_DIARY_INFO_REQUEST_CODE = 10002
    /**
     * Starts as the default time zone id and is replaced by the "device_timezone_id" argument. It
     * formats times in the adapter, is passed to BabyDiaryInfoActivity and decides day equality in
     * loadDiaryForSelectTime.
     */
    private var gmtStr: String? = null

    init {
        val timeZone = TimeZone.getDefault()
        gmtStr = timeZone.id
    }

    private val mOnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition()
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition()
                val totalItemCount = mLinearLayoutManager.itemCount
                if (!loadingDiary && babyDiaryManager!!.nextId != -1L) {
                    if (lastVisibleItem >= totalItemCount - 3 && dy > 0) {
                        getDiaryList(selectTime)
                    }
                }
                if (dy > 0) {
                    if (lastVisibleItem < infos.size) {
                        val diary = infos[lastVisibleItem]
                        if (activity != null && activity is BabyDiaryActivity) {
                            (activity as BabyDiaryActivity).setDiaryTime(diary.headId)
                        }
                    }
                } else {
                    if (firstVisibleItem < infos.size) {
                        val diary = infos[firstVisibleItem]
                        if (activity != null && activity is BabyDiaryActivity) {
                            (activity as BabyDiaryActivity).setDiaryTime(diary.headId)
                        }
                    }
                }
            }
        }

    /**
     * Builds the popup once on first use and reuses it afterwards; each call toggles it, so a
     * second tap on the same ivSet closes it.
     */
    @SuppressLint("InflateParams")
    private fun showDiarySet(view: View) {
        if (popupWindow == null) {
            val setView = layoutInflater.inflate(R.layout.layout_baby_diary_set, null)
            setView.findViewById<View>(R.id.tvSetCaption).setOnClickListener(this)
            setView.findViewById<View>(R.id.tvSetShare).setOnClickListener(this)
            setView.findViewById<View>(R.id.tvSetDelete).setOnClickListener(this)
            val size = resources.getDimensionPixelSize(R.dimen.height_120dp)
            popupWindow = PopupWindow(setView, size, size)
            // An outside touch together with a set background drawable lets a tap outside the
            // popup dismiss it.
            popupWindow!!.isOutsideTouchable = true
            popupWindow!!.setBackgroundDrawable(
                ColorDrawable(resources.getColor(R.color.transparent))
            )
            popupWindow!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

            // Every dismissal, whether by outside tap or by a menu item, restores full window
            // opacity after the 0.5 dimming applied when it is shown.
            popupWindow!!.setOnDismissListener {
                mActivity.getHelper().setWindowAlpha(1.0f, false)
            }
        }
        if (popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        } else {
            mActivity.getHelper().setWindowAlpha(0.5f, true)
            popupWindow!!.showAsDropDown(view, 0, 0)
        }
    }

    /**
     * Seeds the status from the value cached in BabyInfoManager, then refreshes it asynchronously.
     * A list page that arrives before the refresh uses the cached value.
     */
    private fun loadBabyServiceStatus() {
        babyServiceStatus = mBabyInfoManager.babyServiceStatus
        mBabyInfoManager.getBabyServiceStatus(1, userManager.profile.userId.toLong())
            .observeOn(AndroidSchedulers.mainThread())
            ?.`as`(AutoDispose.autoDisposable(scopeProvider))
            ?.subscribe({
                // The new status only affects placeholders on later loads; the list already shown
                // is not rebuilt.
                babyServiceStatus = it
            }, {
                AppLogger.error("load baby status error $it")
            })
    }

    private fun deleteDiary() {
        babyDiaryManager?.deleteDiary(babyDiary!!.id)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.`as`(AutoDispose.autoDisposable(scopeProvider))
            ?.subscribe(object : ResultObserver<Boolean>() {
                override fun onNext(t: Boolean) {
                    // A false result leaves the list unchanged; a true one reloads the first page
                    // for the same selectTime.
                    if (t) {
                        infos.clear()
                        PAGE_NUM = 1
                        getDiaryList(selectTime)
                    }
                }
            })
    }

    /**
     * The left button deletes; the right button only closes the dialog.
     */
    private fun showDeleteDialog() {
        helper.showTitledDialogWithOptions(
            R.string.baby_diary_delete_pop1, R.string.baby_diary_delete_pop2,
            R.string.system_delete2, R.string.cancel, false, object : DialogButtonListener {
                override fun onDialogLeftBtnClick(fragment: SimpleDialogFragment?) {
                    deleteDiary()
                }

                override fun onDialogRightBtnClick(fragment: SimpleDialogFragment?) {
                }
            }
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivSet -> {
                // The cast fails unless the tag holds a BabyDiary.
                babyDiary = v.tag as BabyDiary
                showDiarySet(v)
            }
            R.id.tvSetCaption -> {
                popupWindow?.dismiss()
                val intent = Intent(activity, BabyDiaryInfoActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("baby_diary_info", babyDiary)
                bundle.putLong("baby_id", babyId)
                bundle.putString("device_timezone_id", gmtStr)
                // The edit flag is what separates this launch from the item-click launch in
                // onViewCreated, which opens the same screen without it.
                bundle.putBoolean("baby_diary_info_edit", true)
                intent.putExtras(bundle)
                startActivityForResult(intent, BABY_DIARY_INFO_REQUEST_CODE)
            }
            R.id.tvSetShare -> {
                popupWindow?.dismiss()
                // Relies on babyDiary having been set by the ivSet tap that opened the popup.
                val fragment = BabyDiaryShareFragment.newInstance(babyDiary!!)
                fragment.show(childFragmentManager)
            }
            R.id.tvSetDelete -> {
                popupWindow?.dismiss()
                showDeleteDialog()
            }
            R.id.tvLearn -> {
                startActivity(Intent(activity, BabyServiceIntroductionActivity::class.java))
            }
            R.id.tvBuyBaby -> {
                // Throws if the fragment is not attached to an activity.
                BabyServiceManager.activeService(activity!!, deviceManager)
            }
            R.id.tvRenew -> {
                CloudRepository.getInstance().openPurchasePage()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come first, since deviceManager, userManager and mBabyInfoManager are
        // lateinit and are read later.
        BabyModuleManager.babyCamComponent.inject(this)
        if (arguments != null) {
            babyId = arguments?.getLong("baby_id")!!
            // Falls back to the current gmtStr, the default zone id, when the argument is absent.
            gmtStr = arguments?.getString("device_timezone_id", gmtStr)
        }
        // Built per user and baby; its nextId decides whether scrolling asks for more pages.
        babyDiaryManager =
            BabyDiaryManager.instance(BabyModuleManager.user.profile.userId, babyId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_baby_diary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mLinearLayoutManager = LinearLayoutManager(activity)
        babyDiaryAdapter = BabyDiaryAdapter(this)
        // TimeZone.getTimeZone returns GMT for an unknown id, so a bad argument shows times in GMT
        // rather than failing.
        babyDiaryAdapter?.setTimeZone(TimeZone.getTimeZone(gmtStr))
        rvBabyDiary.adapter = babyDiaryAdapter

        // Only real content entries open the detail screen; taps on placeholder rows are ignored.
        rvBabyDiary.setOnItemClickListener { _, _, position, _ ->
            val diary = infos[position]
            if (diary.type == BabyDiary.BABY_DIARY_CONTENT) {
                val intent = Intent(activity, BabyDiaryInfoActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("baby_diary_info", diary)
                bundle.putLong("baby_id", babyId)
                bundle.putString("device_timezone_id", gmtStr)
                intent.putExtras(bundle)
                startActivityForResult(intent, BABY_DIARY_INFO_REQUEST_CODE)
            }
        }
        rvBabyDiary.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(
                view: AbsListView?,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                // The list is no RecyclerView, so mOnScrollListener never runs: the next page is
                // asked for here, as there, once the last visible row is within 3 of the end.
                if (!loadingDiary && babyDiaryManager!!.nextId != -1L &&
                    firstVisibleItem + visibleItemCount - 1 >= totalItemCount - 3
                ) {
                    // Example: with 20 rows, first visible 15 and 3 visible, the last visible
                    // index is 17 and 17 >= 20 - 3, so page PAGE_NUM is fetched for the current
                    // selectTime.
                    getDiaryList(selectTime)
                }
                // The stickied header's tag holds a BabyDiary, whose headId is reported to
                // BabyDiaryActivity on every scroll callback.
                if (rvBabyDiary.stickiedHeader != null &&
                    rvBabyDiary.stickiedHeader.tag != null &&
                    rvBabyDiary.stickiedHeader.tag is BabyDiary
                ) {
                    val diary = rvBabyDiary.stickiedHeader.tag as BabyDiary
                    if (activity != null && activity is BabyDiaryActivity && diary != null) {
                        (activity as BabyDiaryActivity).setDiaryTime(diary.headId)
                    }
                }
            }

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            }
        })
        ViewCompat.setNestedScrollingEnabled(rvBabyDiary, true)
        rvBabyDiary.setOnHeaderClickListener { _, _, _ ->
        }
        // Called before the first list load so the cached service status is already in place when
        // placeholders are chosen.
        loadBabyServiceStatus()
        AntsLog.d("BabyDiaryActivity", "----this.selectTime $selectTime")
        // Starts at today; since isSelect is still false, the request itself sends -1.
        selectTime = CalendarDay.today().date.time
        getDiaryList(selectTime)
    }

    /**
     * Fetches page PAGE_NUM and merges it into infos. The caller decides whether this is a reload
     * by setting PAGE_NUM to 1 first.
     */
    fun getDiaryList(selectTime: Long) {
        loadingDiary = true
        this.selectTime = selectTime
        // -1 stands in for the date until a day has been picked.
        babyDiaryManager?.getDiaryList(
            babyId, PAGE_NUM, if (isSelect) selectTime else -1, PAGE_SIZE
        )
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.`as`(AutoDispose.autoDisposable(scopeProvider))
            ?.subscribe(object : ResultObserver<List<BabyDiary>>() {
                override fun onNext(t: List<BabyDiary>) {
                    loadingDiary = false
                    // Taken before the increment, so the clear and the placeholders apply only to
                    // the load that started at page 1.
                    val firstPage = PAGE_NUM == 1
                    if (firstPage) {
                        infos.clear()
                    }
                    PAGE_NUM++
                    infos.addAll(t)
                    // Both values go through the same DateUtil call, so selectTime and the current
                    // time are compared as days, not instants.
                    val selectDay =
                        DateUtil.getTodayMilliSeconds(this@BabyDiaryFragment.selectTime)
                    val today = DateUtil.getTodayMilliSeconds(System.currentTimeMillis())
                    // For today, put a placeholder entry on top of the first page that reflects
                    // the service status
                    if (firstPage && selectDay == today && babyServiceStatus != null) {
                        // Expired and unavailable placeholders are added even when real entries
                        // came back, and they sit above them.
                        when (babyServiceStatus!!.subscribeStatus) {
                            BabyServiceStatus.SERVICE_EXPIRED -> {
                                val diary = BabyDiary()
                                diary.headId = today
                                diary.type = BabyDiary.BABY_DIARY_EXPIRED
                                diary.createTime = today
                                infos.add(0, diary)
                            }
                            BabyServiceStatus.SERVICE_UNAVAILABLE -> {
                                val diary = BabyDiary()
                                diary.headId = today
                                diary.type = BabyDiary.BABY_DIARY_NO_SERVICE
                                diary.createTime = today
                                infos.add(0, diary)
                            }
                            BabyServiceStatus.SERVICE_AVAILABLE -> {
                                // With an active service, a placeholder is added only when the
                                // page returned nothing.
                                if (infos.size == 0) {
                                    val diary = BabyDiary()
                                    if (isSelect) {
                                        diary.headId = selectDay
                                    } else {
                                        diary.headId = today
                                    }

                                    diary.type = BabyDiary.BABY_DIARY_EMPTY
                                    diary.createTime = today
                                    infos.add(0, diary)
                                }
                            }
                        }
                    }
                    // This also runs for past days. An empty list always gets a placeholder, and
                    // so does today's first page once resetTodayNoDiaryTip has cleared
                    // todayHasDiary, unless a day was picked.
                    if (infos.size == 0 || (firstPage && !todayHasDiary && !isSelect)) {
                        val diary = BabyDiary()
                        if (isSelect) {
                            diary.headId = selectDay
                        } else {
                            diary.headId = today
                        }

                        diary.type = BabyDiary.BABY_DIARY_EMPTY
                        diary.createTime = today
                        infos.add(0, diary)
                    }
                    // The adapter receives the same list object on every page.
                    babyDiaryAdapter?.setData(infos)
                }
            })
    }

    /**
     * Switches to picked-day mode and reloads only when the day changes. Example: selectTime at
     * 09:00 and selectDay at 18:00 of the same day in gmtStr give equal days, so nothing is
     * fetched, though isSelect is now true for later loads.
     */
    fun loadDiaryForSelectTime(selectDay: Long) {
        isSelect = true
        val day1 = DateUtil.getTodayMilliSeconds(selectTime, gmtStr)
        val day2 = DateUtil.getTodayMilliSeconds(selectDay, gmtStr)
        if (day1 != day2) {
            PAGE_NUM = 1
            getDiaryList(selectDay)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result from BabyDiaryInfoActivity, from either the edit or the view launch,
        // reloads from the first page for the same day.
        if (resultCode == Activity.RESULT_OK && requestCode == BABY_DIARY_INFO_REQUEST_CODE) {
            PAGE_NUM = 1
            getDiaryList(selectTime)
        }
    }

    /**
     * Only clears the flag and does not reload; the placeholder appears on the next first-page
     * load for today.
     */
    fun resetTodayNoDiaryTip() {
        todayHasDiary = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
