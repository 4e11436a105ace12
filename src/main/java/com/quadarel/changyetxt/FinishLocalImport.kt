/*
 * Hides the loading and import views, shows the library with a success toast, then refreshes it
 * after a local import.
 */
package com.quadarel.changyetxt

import android.view.View
import android.widget.Toast

fun MainActivity.finishLocalImport(cleanTitle: String) {
    loadingView.visibility = View.GONE
    localImportContainer.visibility = View.GONE
    libraryContainer.visibility = View.VISIBLE
    Toast.makeText(this, "完美导入：$cleanTitle", Toast.LENGTH_SHORT).show()
    refreshLibrary()
}
