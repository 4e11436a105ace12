/*
 * Downloads a novel as JSON from targetIp, parses it off the main thread and saves its chapters
 * into a new folder under filesDir, unless a book with the same cleaned title is already on the
 * shelf. Each step switches dispatcher so UI calls run on Main, and any thrown exception ends in
 * TransferFailed.
 */
package com.quadarel.changyetxt

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Matches every character outside ASCII letters, digits, common CJK ideographs, the listed
 * brackets, quotes, punctuation and space.
 */
internal val TITLE_JUNK = Regex("[^a-zA-Z0-9\\u4e00-\\u9fa5《》〈〉()（）\\[\\]【】\"“”'‘’,.，。！？!?_\\- ]")

suspend fun MainActivity.fetchNovelFromServer(isSilent: Boolean, targetIp: String) {
    try {
        val jsonString = withContext(Dispatchers.IO) { FetchJsonString(targetIp).run() }
        if (jsonString.isBlank()) throw Exception("接收到空数据")

        if (!isSilent) withContext(Dispatchers.Main) { ShowSortingStatus(this@fetchNovelFromServer).run() }

        val payload = withContext(Dispatchers.Default) { ParseNovelPayload(jsonString).run() }
        if (payload.chapters.isEmpty()) throw Exception("书籍章节为空，请检查手机端文件")

        // Junk is removed before take(50), so the limit counts only kept characters; a name that
        // is all junk falls back to a default title.
        val cleanTitle = payload.bookName.replace(TITLE_JUNK, "").take(50).ifBlank { "无线导入书籍" }

        val isAlreadyExist = isOnShelf(cleanTitle)
        if (isAlreadyExist) {
            withContext(Dispatchers.Main) { LoadingDoneTitleInShelf(this@fetchNovelFromServer, cleanTitle).run() }
            return
        }

        // The millisecond stamp keeps folders for the same title apart.
        val actualBookDir = File(filesDir, "book_${System.currentTimeMillis()}_${cleanTitle}")
        actualBookDir.mkdirs()

        withContext(Dispatchers.IO) { SaveNovelChapters(payload, actualBookDir).run() }

        // 存入成功后提示
        withContext(Dispatchers.Main) {
            ImportSucceeded(this@fetchNovelFromServer, cleanTitle).run()
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            TransferFailed(this@fetchNovelFromServer, e).run()
        }
    }
}
