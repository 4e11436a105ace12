/*
 * Reads a novel folder's meta.json chapter list off the main thread, stores it with the folder on
 * MainActivity, then swaps the library view for the chapter directory.
 */
package com.quadarel.changyetxt

import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.loadLibraryChapters(clickedDir: File) {
    val chapters = withContext(Dispatchers.Default) {
        val metaFile = File(clickedDir, "meta.json")
        // A missing or malformed meta.json throws here, so the loading-view hide below never runs.
        Gson().fromJson<List<Chapter>>(
            metaFile.readText(),
            object : TypeToken<List<Chapter>>() {}.type
        )
    }

    chaptersList = chapters
    currentNovelDir = clickedDir

    withContext(Dispatchers.Main) {
        setupDirectoryAdapter(chaptersList)
        libraryContainer.visibility = View.GONE
        directoryContainer.visibility = View.VISIBLE
    }
    loadingView.visibility = View.GONE
}
