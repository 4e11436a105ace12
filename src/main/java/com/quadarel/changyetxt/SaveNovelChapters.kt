/*
 * Writes each chapter's content to its own file named by zero-based index, for example chap_0.txt,
 * then stores the chapter list as meta.json.
 */
package com.quadarel.changyetxt

import com.google.gson.Gson
import java.io.File

class SaveNovelChapters(
    private val payload: NovelPayload,
    private val bookDir: File
) {
    fun run() {
        payload.chapters.forEachIndexed { i, c ->
            File(bookDir, "chap_$i.txt").writeText(c.content)
        }
        val metaJson = Gson().toJson(payload.chapters)
        File(bookDir, "meta.json").writeText(metaJson)
    }
}
