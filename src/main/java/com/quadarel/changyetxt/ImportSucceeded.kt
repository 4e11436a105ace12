/*
 * Ends a successful import: hides the loading view, toasts the book title, then shows the library
 * container and refreshes its contents.
 */
package com.quadarel.changyetxt

import android.view.View
import android.widget.Toast

class ImportSucceeded(
    private val activity: MainActivity,
    private val cleanTitle: String
) {
    fun run() {
        activity.loadingView.visibility = View.GONE
        Toast.makeText(activity, "《$cleanTitle》导入成功", Toast.LENGTH_SHORT).show()
        activity.libraryContainer.visibility = View.VISIBLE
        activity.refreshLibrary()
    }
}
