package com.syvolin.babycam.view

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import com.syvolin.babycam.R

object RenameDialog {
    /**
     * Asks for a new name of a recorded voice (a lullaby, a doorbell message) in a dialog that
     * starts with name; OK hands a name that is not empty to onRenamed.
     */
    fun show(context: Context, name: String, onRenamed: (String) -> Unit) {
        val edit = EditText(context)
        edit.setText(name)
        AlertDialog.Builder(context)
                .setTitle(R.string.services_voice_rename)
                .setView(edit)
                .setPositiveButton(R.string.services_ok) { _, _ ->
                    if (edit.text.isNotEmpty()) {
                        onRenamed(edit.text.toString())
                    }
                }
                .setNegativeButton(R.string.services_cancel, null)
                .show()
    }
}
