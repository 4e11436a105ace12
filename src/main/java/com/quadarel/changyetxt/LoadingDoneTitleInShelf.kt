/*
 * Hides the loading view and toasts that the title is already on the shelf; the library is left
 * unrefreshed.
 */
package com.quadarel.changyetxt

import android.view.View
import android.widget.Toast

class LoadingDoneTitleInShelf(
    private val activity: MainActivity,
    private val cleanTitle: String
) {
    fun run() {
        activity.loadingView.visibility = View.GONE
        Toast.makeText(activity, "《$cleanTitle》已在书架中", Toast.LENGTH_SHORT).show()
    }
}
