package com.quadarel.changyetxt

import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Splits before each heading line: 第, a number, then 章, 节, 回 or 卷.
private val HEADING = Regex("(?m)^(?=[ \\t\\u3000]*第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷])")

fun MainActivity.parseLocalTxtFile(file: File) {
    showLoading("正在解析...")
    scope.launch {
        try {
            val cleanTitle = file.name.removeSuffix(".txt").replace(TITLE_JUNK, "").take(50).ifBlank { "本地导入书籍" }
            val saved = withContext(Dispatchers.IO) {
                // The decoder reports malformed input, so a file that isn't UTF-8 throws.
                val text = Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(file.readBytes())).toString()
                if (text.isBlank()) throw Exception()
                if (bookDirs().any { it.name.substringAfterLast("_") == cleanTitle }) return@withContext false
                val parts = text.split(HEADING)
                val chapters = parts.drop(1).map { Chapter(it.substringBefore('\n').trim(), it.substringAfter('\n', "")) }
                val preface = if (parts[0].isBlank()) listOf() else listOf(Chapter(cleanTitle, parts[0]))
                val bookDir = File(filesDir, "book_${System.currentTimeMillis()}_$cleanTitle").apply { mkdirs() }
                SaveNovelChapters(NovelPayload(cleanTitle, preface + chapters), bookDir).run()
                true
            }
            if (saved) finishLocalImport(cleanTitle) else showBookAlreadyOnShelf(cleanTitle)
        } catch (e: Exception) {
            showLocalParseError()
        }
    }
}
