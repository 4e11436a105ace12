/*
 * Handles a failed transfer by hiding the loading view and showing the exception message in a long
 * toast.
 */
package com.quadarel.changyetxt

import android.view.View
import android.widget.Toast

class TransferFailed(
    private val activity: MainActivity,
    private val e: Exception
) {
    fun run() {
        activity.loadingView.visibility = View.GONE
        Toast.makeText(activity, "传输失败: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
