/*
 * Shows one baby diary entry (its photo, a time title and a description) and lets the user edit
 * the description, delete the entry, share it, or save the photo to the device. The entry comes
 * either whole from the launching intent or from a lookup through BabyDiaryManager by id near a
 * given time. Either way setDiaryInfo sets the title, starts the Glide image load and calls
 * resetView. resetView switches the screen between view and edit mode based on isEdit. babyDiary,
 * isEdit and bitmap are the shared state: save and delete act on babyDiary, and download uses the
 * bitmap stored when Glide finishes loading.
 */
package com.syvolin.babycam

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.uber.autodispose.autoDispose
import com.syvolin.babycam.diary.BabyDiary
import com.syvolin.babycam.util.BitmapUtil
import com.syvolin.babycam.util.DateUtil
import com.syvolin.base.BaseApplication
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.prefs.DisplayUtils
import com.syvolin.base.prefs.FileUtils
import com.syvolin.base.prefs.SecurityHttpUtil
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.base.ui.SimpleDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_baby_diary_info.*
import java.io.File
import java.nio.charset.Charset
import java.util.TimeZone

/**
 * The activity is the click listener for the five image views and also handles the save menu item
 * through onMenuItemClick.
 */
class BabyDiaryInfoActivity : SimpleBarRootActivity() {

    /**
     * Defaults to 0 when the launching intent has no "baby_id" extra.
     */
    private var babyId: Long = 0
    /**
     * Stays null until the intent extra or the lookup supplies it; setDiaryInfo, deleteDiary and
     * editDiary dereference it with !!, so they must run only after it is set.
     */
    private var babyDiary: BabyDiary? = null
    /**
     * Manager scoped to the current user and this babyId, created once in onCreate.
     */
    private var babyDiaryManager: BabyDiaryManager? = null
    /**
     * Selects which layout state resetView applies: true shows the editor and save menu, false
     * shows the read-only text and action icons.
     */
    private var isEdit: Boolean = false
    /**
     * Used only when no diary object was passed in; identifies which entry to pick from the lookup
     * result.
     */
    private var diaryId: Long = 0
    private var diaryTime: Long = 0
    /**
     * Set only by Glide's onResourceReady, so downloading does nothing until the photo has loaded.
     */
    private var bitmap: Bitmap? = null
    /**
     * Must be set before setDiaryInfo formats any time, which is why it is assigned early in
     * onCreate.
     */
    private lateinit var timezone: TimeZone

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_diary_info)

        babyId = intent.getLongExtra("baby_id", 0)
        isEdit = intent.getBooleanExtra("baby_diary_info_edit", false)

        val timezoneId = intent.getStringExtra("device_timezone_id")
        // A missing or empty id falls back to the phone's default zone; an unrecognised id makes
        // Java's TimeZone.getTimeZone return GMT.
        timezone = if (TextUtils.isEmpty(timezoneId)) TimeZone.getDefault() else TimeZone.getTimeZone(timezoneId)

        babyDiaryManager = BabyDiaryManager.instance(BabyModuleManager.user.getUserId(), babyId)

        // A passed-in diary is shown at once; otherwise the entry is fetched asynchronously and
        // shown when it arrives.
        if(intent.hasExtra("baby_diary_info")) {
            babyDiary = intent.getSerializableExtra("baby_diary_info") as BabyDiary
            setDiaryInfo()
        } else {
            diaryId = intent.getLongExtra("diaryId", 0)
            diaryTime = intent.getLongExtra("diaryTime", 0)
            queryDiaryByDiaryId()
        }

        // The activity itself handles all five clicks in onClick.
        ivDiaryPic.setOnClickListener(this)
        ivDiaryDownload.setOnClickListener(this)
        ivDiaryDelete.setOnClickListener(this)
        ivDiaryEdit.setOnClickListener(this)
        ivDiaryShare.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun queryDiaryByDiaryId() {
        // Local manager that shadows the field; it is built from the same user and babyId.
        val babyDiaryManager = BabyDiaryManager.instance(BabyModuleManager.user.getUserId(), babyId)
        // Queries a window of one second on each side of diaryTime, e.g. diaryTime 5000 gives the
        // range 4000 to 6000. autoDispose ends the subscription with the activity's scope.
        babyDiaryManager?.getDiaryList(babyId, diaryTime - 1000, diaryTime + 1000)?.observeOn(AndroidSchedulers.mainThread())
                ?.autoDispose(scopeProvider)?.subscribe(object : ResultObserver<List<BabyDiary>>() {
                    override fun onNext(babyDiaryList: List<BabyDiary>) {
                        // An empty result leaves the screen unfilled, with babyDiary still null.
                        if (babyDiaryList.isNotEmpty()) {
                            // Scans every entry and keeps the last one whose id matches; if none
                            // matches, the first entry in the window is shown instead.
                            for (diary in babyDiaryList) {
                                if (diary.id == diaryId) {
                                    babyDiary = diary
                                }
                            }

                            if (babyDiary == null) {
                                babyDiary = babyDiaryList[0]
                            }

                            if(babyDiary != null){
                                setDiaryInfo()
                            }
                        }
                    }
                })
    }

    private fun setDiaryInfo() {
        // Title is hour:minute, then year-month-day, joined by a full-width comma, both rendered
        // in the device time zone.
        title = "${DateUtil.formatToHourMinute(babyDiary!!.createTime, timezone)}，${DateUtil.formatToYearMonthDay(babyDiary!!.createTime, timezone)}"
        // A non-empty nonce means the image URL is wrapped by SecurityHttpUtil before loading;
        // otherwise the plain imageUrl is used.
        val url = if (!TextUtils.isEmpty(babyDiary!!.nonce)) SecurityHttpUtil.wrapUrl(babyDiary!!.imageUrl, babyDiary!!.nonce) else babyDiary!!.imageUrl
        Glide.with(this)
                .asBitmap()
                .load(GlideUrl(url))
                .apply(RequestOptions()
                        .placeholder(com.syvolin.base.R.drawable.ic_message_pic)
                        .format(DecodeFormat.PREFER_ARGB_8888))
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        // Returning false leaves the failure to Glide's default handling, so
                        // nothing here changes.
                        return false
                    }

                    // Returning false at the end lets Glide also deliver the bitmap to ivDiaryPic,
                    // after this code has already set it and resized the view.
                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        if (resource != null) {
                            bitmap = resource
                            // Width is the screen's shorter side, and height scales by the local
                            // thumbnail's aspect ratio, e.g. a 1080 side with a 400x300 thumbnail
                            // gives 1080*300/400 = 810. If the thumbnail size is unknown, the
                            // image stays square.
                            var height = DisplayUtils.getScreenMinSide(this@BabyDiaryInfoActivity)
                            val dimension = BitmapUtil.getBitmapDimension(babyDiary?.getThumbnailLocalPath(this@BabyDiaryInfoActivity))
                            if (dimension[0] > 0 && dimension[1] > 0) {
                                height = DisplayUtils.getScreenMinSide(this@BabyDiaryInfoActivity) * dimension[1] / dimension[0]
                            }
                            val rlLayoutParams = RelativeLayout.LayoutParams(DisplayUtils.getScreenMinSide(this@BabyDiaryInfoActivity), height)
                            ivDiaryPic.layoutParams = rlLayoutParams
                            ivDiaryPic.setImageBitmap(resource)

                            val rlDiaryDownloadLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            rlDiaryDownloadLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                            // Places the download icon 150 px above the bottom edge of the image,
                            // aligned right with a 20dp margin.
                            rlDiaryDownloadLayoutParams.topMargin = height - 150
                            rlDiaryDownloadLayoutParams.rightMargin = resources.getDimensionPixelSize(R.dimen.layout_margin_20dp)
                            ivDiaryDownload.layoutParams = rlDiaryDownloadLayoutParams
                        }

                        return false
                    }

                }).into(ivDiaryPic)

        // Runs right away, without waiting for the image to load.
        resetView()
    }

    private fun resetView() {
        if (isEdit) {
            addTextMenu(R.id.save, R.string.save)
            ivDiaryDownload.visibility = View.GONE
            llOperat.visibility = View.GONE
            tvDiaryDesc.visibility = View.GONE
            vLine.visibility = View.GONE
            // Length is counted in GBK bytes against a limit of 50, so an ASCII character costs 1
            // and a Chinese character 2; a null description counts as 0.
            val length = if(babyDiary?.description == null) 0 else babyDiary?.description!!.toByteArray(Charset.forName("gbk")).size

            tvLengthThanTip.visibility = if (length>50) View.VISIBLE else View.GONE
            tvLength.visibility = View.VISIBLE

            var content = "${length}/50"
            // In half-length mode the count is halved and shown against 25, e.g. 31 bytes shows
            // "15/25". The red warning still uses the 50-byte limit.
            if(BaseApplication.getInstance().appComponent.appConfig().useHalfLength()) {
                content = "${length/2}/25"
            }
            // Character count (not bytes), used to put the cursor at the end of the text.
            val textCount = if(babyDiary?.description == null) 0 else babyDiary?.description!!.length
            val contentSpannable = SpannableString(content)
            // Colours only the number before the slash: the last 3 characters ("/50" or "/25") are
            // excluded. The number is red when over 50 bytes, grey otherwise.
            contentSpannable.setSpan(ForegroundColorSpan(resources.getColor(if (length>50) R.color.color_FF2C2C else R.color.color_9B9B9B)), 0, content.length-3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvLength.text = contentSpannable

            etDiaryDesc.visibility = View.VISIBLE
            etDiaryDesc.setText(babyDiary?.description)
            etDiaryDesc.setSelection(textCount)
            etDiaryDesc.isFocusable = true
            etDiaryDesc.isFocusableInTouchMode = true
            etDiaryDesc.requestFocus()
            // Paired with the removal in view mode, so entering edit mode repeatedly does not
            // stack several watchers.
            etDiaryDesc.addTextChangedListener(textWatcher)

            // Requests the keyboard for the window and also shows it directly for the edit field.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

            val imm = this@BabyDiaryInfoActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(etDiaryDesc, 0)
        } else {
            // The save item exists only after edit mode has added it, so it is checked before
            // removal.
            if(getMenu(R.id.save) != null) {
                removeMenu(R.id.save)
            }
            tvDiaryDesc.text = babyDiary?.description
            vLine.visibility = View.VISIBLE
            ivDiaryDownload.visibility = View.VISIBLE
            llOperat.visibility = View.VISIBLE
            tvDiaryDesc.visibility = View.VISIBLE
            tvLengthThanTip.visibility = View.GONE
            tvLength.visibility = View.GONE
            etDiaryDesc.visibility = View.GONE
            etDiaryDesc.clearFocus()
            etDiaryDesc.removeTextChangedListener(textWatcher)
        }
    }

    /**
     * Recomputes the GBK byte length on every change and disables the save item above 50 bytes,
     * greying its text. The counter is updated the same way as in resetView.
     */
    val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val length = s?.toString()?.toByteArray(Charset.forName("gbk"))?.size!!
            tvLengthThanTip.visibility = if (length>50) View.VISIBLE else View.GONE
            getMenu(R.id.save).isEnabled = (length<=50)
            (getMenu(R.id.save) as TextView).setTextColor(resources.getColor(if(length>50) R.color.color_9B9B9B else R.color.button_blue_style_normal_state_color))

            tvLength.visibility = View.VISIBLE
            var content = "${length}/50"
            if(BaseApplication.getInstance().appComponent.appConfig().useHalfLength()) {
                content = "${length/2}/25"
            }
            val contentSpannable = SpannableString(content)
            contentSpannable.setSpan(ForegroundColorSpan(resources.getColor(if (length>50) R.color.color_FF2C2C else R.color.color_9B9B9B)), 0, content.length-3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvLength.text = contentSpannable
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Opens the full-size image screen with the current diary, which may still be null if
            // the lookup has not returned.
            R.id.ivDiaryPic -> {
                val intent = Intent(this, BabyDiaryInfoImageActivity::class.java)
                intent.putExtra("baby_diary_info", babyDiary)
                startActivity(intent)
            }
            R.id.ivDiaryDownload -> {
                downloadPic()
            }
            R.id.ivDiaryDelete -> {
                if (babyDiary != null) showDeleteDialog()
            }
            R.id.ivDiaryEdit -> {
                // Only switches the screen into edit mode; nothing is saved until the save menu
                // item is pressed.
                isEdit = true
                resetView()
            }
            R.id.ivDiaryShare -> {
                // Sharing is skipped while no diary is loaded.
                val diary = babyDiary ?: return
                val fragment = BabyDiaryShareFragment.newInstance(diary)
                fragment.show(supportFragmentManager)
            }
        }
    }

    override fun onMenuItemClick(v: View) {
        super.onMenuItemClick(v)
        when (v.id) {
            R.id.save -> {
                // Hides the keyboard, then writes the trimmed text into babyDiary before the
                // server call, so the in-memory entry holds the new text whatever editDiary
                // returns.
                etDiaryDesc?.clearFocus()

                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
                babyDiary?.description = etDiaryDesc.text.trim().toString()
                if (babyDiary != null) editDiary()
            }
        }
    }

    private fun showDeleteDialog() {
        // The left button (delete label) runs deleteDiary; the right button (cancel) only closes
        // the dialog.
        helper.showTitledDialogWithOptions(R.string.baby_diary_delete_pop1, R.string.baby_diary_delete_pop2, R.string.system_delete2, R.string.cancel, false, object : DialogButtonListener {
            override fun onDialogRightBtnClick(simpleDialogFragment: SimpleDialogFragment?) {
            }

            override fun onDialogLeftBtnClick(simpleDialogFragment: SimpleDialogFragment?) {
                deleteDiary()
            }
        })
    }

    private fun deleteDiary() {
        // The loading indicator is dismissed only inside onNext; a false result keeps the user on
        // this screen.
        showLoading()
        babyDiaryManager?.deleteDiary(babyDiary!!.id)?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : ResultObserver<Boolean>() {
                    override fun onNext(success: Boolean) {
                        dismissLoading()
                        if (success) {
                            // RESULT_OK tells the calling screen the entry is gone before this
                            // screen closes.
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                })
    }


    private fun editDiary() {
        showLoading()
        // Sends the whole diary, including the description set in onMenuItemClick.
        babyDiaryManager?.editDiary(babyDiary!!)?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : ResultObserver<Boolean>() {
                    override fun onNext(success: Boolean) {
                        dismissLoading()
                        if (success) {
                            setResult(Activity.RESULT_OK)
                            // Returning to view mode makes resetView show the saved description in
                            // tvDiaryDesc and remove the save item.
                            isEdit = false
                            resetView()
                        }
                    }
                })
    }

    private fun downloadPic() {
        // A null bitmap means the image has not loaded yet, so the tap is ignored.
        if(bitmap != null) {
            FileProcessTask.Builder().
                    setBitmap(bitmap).
                    // !必填项!保存路径，要包含文件名(带后缀)
                    setFilePath(FileUtils.createFilePath(".jpg"))
                    .setCallback(object : FileProcessTask.ProcessCompletedCallback {
                        override fun onComplete(filepath: String) {
                            /** 通知系统相册更新 */
                            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            intent.data = Uri.fromFile(File(filepath))
                            sendBroadcast(intent)
                            helper.showShortToast(getString(R.string.cloud_videoDownloadSuccessful))
                        }

                        // A failed save shows no message to the user.
                        override fun onFailure() {

                        }
                    })
                    .build()
                    .execute()
        }
    }
}
