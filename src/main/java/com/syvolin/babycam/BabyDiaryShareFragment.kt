/*
 * A dialog that newInstance builds by storing a BabyDiary in its arguments as a Serializable.
 * onViewCreated reads the diary back and wires the two buttons. Share sends the diary as plain
 * text through the system chooser and then closes the dialog; cancel only closes it.
 */
package com.syvolin.babycam

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.syvolin.babycam.diary.BabyDiary
import com.syvolin.base.ui.BaseDialogFragment

/**
 * Shares a diary entry (its text and picture address) through the apps that take text.
 */
class BabyDiaryShareFragment : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.dialog_baby_diary_share

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if the fragment was created without arguments, and the cast
        // needs the stored value to be a BabyDiary.
        val diary = requireArguments().getSerializable(ARG_DIARY) as BabyDiary
        view.findViewById<TextView>(R.id.tvShareTo).setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            // listOfNotNull drops a null description or image address, so the text is one or both
            // lines joined by a newline, or empty when both are null.
            intent.putExtra(Intent.EXTRA_TEXT, listOfNotNull(diary.description, diary.imageUrl).joinToString("\n"))
            startActivity(Intent.createChooser(intent, getString(R.string.baby_diary_share)))
            dismiss()
        }
        view.findViewById<TextView>(R.id.tvShareCancel).setOnClickListener { dismiss() }
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        private const val TAG = "BabyDiaryShareFragment"
        private const val ARG_DIARY = "baby_diary_info"

        fun newInstance(diary: BabyDiary): BabyDiaryShareFragment {
            val fragment = BabyDiaryShareFragment()
            val bundle = Bundle()
            bundle.putSerializable(ARG_DIARY, diary)
            fragment.arguments = bundle
            return fragment
        }
    }
}
