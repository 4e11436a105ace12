/*
 * Hides the loading view and shows a toast saying the titled book is already on the shelf.
 */
package com.quadarel.changyetxt

import android.view.View
import android.widget.Toast

fun MainActivity.showBookAlreadyOnShelf(cleanTitle: String) {
    loadingView.visibility = View.GONE
    Toast.makeText(this, "《$cleanTitle》已在书架中", Toast.LENGTH_SHORT).show()
}
