package com.quadarel.changyetxt

import android.app.AlertDialog
import android.graphics.Color
import android.widget.Button
import kotlinx.coroutines.delay

// Counts down on the delete button before enabling it, stopping early if the dialog is dismissed.
internal suspend fun countdownDeleteButton(dialog: AlertDialog, posBtn: Button) {
    // Waits one second, then counts 2 and 1, so the button enables after about three seconds.
    delay(1000)
    for (i in 2 downTo 1) {
        // Stops if the dialog was dismissed, leaving the button disabled.
        if (!dialog.isShowing) return
        posBtn.text = "删除 (${i}s)"
        delay(1000)
    }
    if (!dialog.isShowing) return
    posBtn.text = "彻底删除"
    posBtn.isEnabled = true
    posBtn.setTextColor(Color.parseColor("#FF3B30"))
}
