/*
 * Builds the baby form, creates a presenter for the baby id in the arguments and sends each
 * field's edits into that presenter. The presenter drives the form back through the update and
 * enable methods this class implements. Saving runs the presenter's save off the main thread and
 * closes the activity with the returned id. Deleting asks for confirmation in a dialog first.
 */
package com.syvolin.babycam

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syvolin.babycam.util.CircularTransform
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.uber.autodispose.AutoDispose
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Calendar

/**
 * Creates or edits one baby: name, gender, birthday. Arguments: "baby_id" (BABYID_NOTSET for a
 * new baby), "uid" (the camera the editor was opened for) and "baby_info_delete" (shows the
 * delete button). A save hands the baby's id back to the caller as the result "baby_id".
 */
class BabyInfoEditFragment : BaseFragment(), BabyInfoEditContract.View {

    private lateinit var presenter: BabyInfoEditContract.Presenter

    private lateinit var etNickName: EditText
    private lateinit var tvBirthday: TextView
    private lateinit var rgGender: RadioGroup
    private lateinit var ivIcon: ImageView
    private lateinit var btnSave: TextView
    private lateinit var tvHeader: TextView

    /**
     * Starts at the current time, so the date picker opens on today until the presenter calls
     * updateBabyBirthDay; it also supplies the time of day that pickBirthday keeps.
     */
    private var birthDay: Long = System.currentTimeMillis()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_baby_info_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        etNickName = view.findViewById(R.id.etNickName)
        tvBirthday = view.findViewById(R.id.tvBirthday)
        rgGender = view.findViewById(R.id.rgGender)
        ivIcon = view.findViewById(R.id.ivIcon)
        btnSave = view.findViewById(R.id.btnSave)
        tvHeader = view.findViewById(R.id.tvHeader)
        val btnDelete = view.findViewById<TextView>(R.id.btnDelete)

        // With no arguments, or no "baby_id", the presenter gets BABYID_NOTSET, the new-baby case.
        presenter = BabyInfoEditPresenter(arguments?.getLong("baby_id", BabyInfo.BABYID_NOTSET) ?: BabyInfo.BABYID_NOTSET)
        presenter.setView(this)
        // start runs before any listener is attached, so form values it sets right away are not
        // echoed back into the presenter's setters.
        presenter.start()

        etNickName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Fires on every edit and also when updateBabyNickName calls setText; the text is
            // passed trimmed, so " abc " reaches the presenter as "abc".
            override fun afterTextChanged(s: Editable?) {
                presenter.setBabyNickName(s.toString().trim())
            }
        })
        // Any id other than rbFemale counts as male, including -1, which RadioGroup reports when
        // the check is cleared.
        rgGender.setOnCheckedChangeListener { _, checkedId ->
            presenter.setBabyGender(if (checkedId == R.id.rbFemale) BabyInfo.FEMALE else BabyInfo.MALE)
        }
        tvBirthday.setOnClickListener { pickBirthday() }
        btnSave.setOnClickListener { save() }
        // Hidden unless the argument is true; missing arguments also hide it.
        btnDelete.visibility = if (arguments?.getBoolean("baby_info_delete") == true) View.VISIBLE else View.GONE
        btnDelete.setOnClickListener {
            mActivity.helper.showDialog(getString(R.string.baby_info_delete_confirm), getString(R.string.cancel),
                    getString(R.string.baby_info_delete), object : DialogButtonListener {
                // The left (cancel) button only closes the dialog; the right one asks the
                // presenter to delete.
                override fun onDialogLeftBtnClick(fragment: SimpleDialogFragment?) {
                }

                override fun onDialogRightBtnClick(fragment: SimpleDialogFragment?) {
                    presenter.deleteBabyInfo()
                }
            })
        }
    }

    override fun onPause() {
        super.onPause()
        presenter.pause()
    }

    private fun pickBirthday() {
        val calendar = Calendar.getInstance()
        // The picker opens on the current birthDay.
        calendar.timeInMillis = birthDay
        DatePickerDialog(requireContext(), { _, year, month, day ->
            calendar.set(year, month, day)
            // calendar.set changes only year, month and day, so the time of day from birthDay
            // stays; month is zero-based as the picker gives it, so 5 March arrives as month 2.
            // The presenter is told first, then the label and the birthDay field are refreshed.
            presenter.setBabyBirthDay(calendar.timeInMillis)
            updateBabyBirthDay(calendar.timeInMillis)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun save() {
        mActivity.showLoading()
        // defer postpones the presenter call until subscription, so saveBabyInfo runs on the io
        // scheduler rather than the main thread; the result is handled on the main thread and
        // dropped if scopeProvider's scope ends first.
        Single.defer { presenter.saveBabyInfo() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(Consumer { babyId ->
                    mActivity.dismissLoading()
                    // Only a positive id counts as saved; 0 or a negative id shows the failure
                    // toast and keeps the form open.
                    if (babyId > 0) {
                        mActivity.setResult(Activity.RESULT_OK, Intent().putExtra("baby_id", babyId))
                        mActivity.finish()
                    } else {
                        mActivity.helper.showShortToastRes(R.string.baby_info_save_failed)
                    }
                }, Consumer {
                    // An error also clears the loading indicator that save started, then shows the
                    // same failure toast.
                    mActivity.dismissLoading()
                    mActivity.helper.showShortToastRes(R.string.baby_info_save_failed)
                })
    }

    override fun updateBabyBirthDay(birthDay: Long) {
        this.birthDay = birthDay
        // Also stores the value so the next pickBirthday opens on it; the label shows year and
        // date only.
        tvBirthday.text = DateUtils.formatDateTime(context, birthDay,
                DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_DATE)
    }

    override fun updateBabyGender(gender: Int) {
        // Any gender other than FEMALE checks the male button; checking fires the gender listener,
        // which passes the same value back to the presenter.
        rgGender.check(if (gender == BabyInfo.FEMALE) R.id.rbFemale else R.id.rbMale)
    }

    override fun updateBabyNickName(nickName: String) {
        etNickName.setText(nickName)
    }

    override fun updateBabyIcon(path: String) {
        // An empty path shows the default avatar; otherwise Glide loads the image cropped to a
        // circle and falls back to the same avatar if loading fails.
        if (path.isEmpty()) {
            ivIcon.setImageResource(R.drawable.baby_default_avatar)
        } else {
            Glide.with(this).load(path).apply(RequestOptions().error(R.drawable.baby_default_avatar)
                    .transform(CircularTransform())).into(ivIcon)
        }
    }

    override fun setSaveEnable(enable: Boolean) {
        btnSave.isEnabled = enable
    }

    override fun showHeader(show: Boolean) {
        tvHeader.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun finish() {
        mActivity.finish()
    }
}
