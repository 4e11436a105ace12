/*
 * Fills the local-file list, where tapping a file parses it, and shows an empty-state message only
 * when no files are given.
 */
package com.quadarel.changyetxt

import android.view.View
import java.io.File

internal fun MainActivity.showLocalTxtFiles(txtFiles: List<File>) {
    loadingView.visibility = View.GONE
    localFilesView.adapter = LibraryAdapter(txtFiles) { clickedFile ->
        parseLocalTxtFile(clickedFile)
    }

    if (txtFiles.isEmpty()) {
        textNoLocalFiles.visibility = View.VISIBLE
    } else {
        textNoLocalFiles.visibility = View.GONE
    }

    localImportContainer.visibility = View.VISIBLE
}
