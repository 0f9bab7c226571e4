package com.syvolin.babycam.view

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

/**
 * A dialog with one wheel (PickerView) of items, index selected first, heightDp tall, and an OK
 * button that hands the index of the item shown to callBack and closes it.
 */
class PickerDialog(
    context: Context,
    private val items: List<String>,
    private val selected: Int,
    private val callBack: OnSelectedCallBack,
    private val heightDp: Int
) : Dialog(context) {

    interface OnSelectedCallBack {
        fun onSelected(index: Int)
    }

    val pickerView = PickerView(context)

    fun showDialog() {
        pickerView.setCanScrollLoop(false)
        pickerView.setDataList(items)
        pickerView.setSelected(selected)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val height = (heightDp * context.resources.displayMetrics.density).toInt()
        layout.addView(pickerView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
        val ok = Button(context)
        ok.setText(android.R.string.ok)
        ok.setOnClickListener {
            callBack.onSelected(items.indexOf(pickerView.selectedText))
            dismiss()
        }
        layout.addView(ok)
        setContentView(layout)
        show()
    }
}
