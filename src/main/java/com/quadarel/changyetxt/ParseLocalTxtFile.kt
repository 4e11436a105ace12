/*
 * Imports a local .txt file as a shelf book. The title comes from the file name and is checked
 * against the shelf; decoding, chapter splitting and saving then run on Dispatchers.IO. Any
 * exception there, including a non-UTF-8 or blank file, ends in the parse error message.
 */
package com.quadarel.changyetxt

import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Splits before each heading: 第, a number, then 章, 节, 回 or 卷.
private val HEADING = Regex("(?m)^(?=[ \\t\\u3000]*第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷])")

fun MainActivity.parseLocalTxtFile(file: File) {
    showLoading("正在解析...")
    scope.launch {
        val cleanTitle = file.name.removeSuffix(".txt").replace(TITLE_JUNK, "").take(50).ifBlank { "本地导入书籍" }
        // Checked first, so a duplicate never creates a folder.
        if (isOnShelf(cleanTitle)) return@launch showBookAlreadyOnShelf(cleanTitle)
        try {
            withContext(Dispatchers.IO) {
                // Throws on a file that isn't UTF-8.
                val text = Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(file.readBytes())).ifBlank { throw Exception() }
                // Text before the first heading, if not blank, is a chapter named after the book.
                val chapters = "$cleanTitle\n$text".split(HEADING).map { Chapter(it.substringBefore('\n').trim(), it.substringAfter('\n', "")) }
                // Made only after decoding succeeds, so a bad file leaves nothing on the shelf.
                val bookDir = File(filesDir, "book_${System.currentTimeMillis()}_$cleanTitle").apply { mkdirs() }
                // The lead piece is dropped when blank, so the example keeps three chapters, with
                // 第三回 at index 2.
                SaveNovelChapters(NovelPayload(cleanTitle, chapters.filterIndexed { i, c -> i > 0 || c.content.isNotBlank() }), bookDir).run()
            }
            finishLocalImport(cleanTitle)
        } catch (e: Exception) {
            showLocalParseError()
        }
    }
}
