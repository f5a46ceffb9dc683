/*
 * Shows MaterialDialog tip dialogs that share one default title, through overloads on a companion
 * object so callers need no instance. The simplest form has only a confirm button. The other forms
 * add a cancel button and run the given block only when the positive button is pressed.
 */
package com.dravolio.enterprise.utils

import android.content.Context

import com.afollestad.materialdialogs.MaterialDialog
import com.dravolio.enterprise.R

class DialogUtilKt {
    companion object {
        /**
         * content is a string resource id and is passed straight to the builder.
         */
        fun showTipDialog(context: Context, content: Int) {
            MaterialDialog.Builder(context)
                .title(R.string.text_dlg_title)
                .content(content)
                .positiveText(R.string.text_sure)
                .show()
        }


        fun showTipDialog(context: Context, content: Int, block: () -> Unit) {
            MaterialDialog.Builder(context)
                .title(R.string.text_dlg_title)
                .content(content)
                .negativeText(R.string.text_cancel)
                .positiveText(R.string.text_sure)
                .onPositive { _, _ -> block() }
                .show()
        }

        // A title of 0 falls back to the default dialog title
        fun showTipDialog(context: Context, title: Int, content: Int,positiveStr:Int=R.string.text_sure, block: () -> Unit) {
            // positiveStr defaults to the shared confirm text, so callers can relabel just the
            // positive button, while cancel only dismisses the dialog.
            MaterialDialog.Builder(context)
                .title(if (title == 0) R.string.text_dlg_title else title)
                .content(content)
                .negativeText(R.string.text_cancel)
                .positiveText(positiveStr)
                .onPositive { _, _ -> block() }
                .show()
        }
    }
}
