/*
 * Drives MainActivity through its real views under Robolectric, covering the shelf, reading, local
 * and network import, deletion and bookmarks. book() writes a book_1_<title> folder with two
 * chapters. app is built lazily, so folders made first already appear when onCreate fills the
 * shelf. waitFor idles the main looper between short sleeps so work on Dispatchers.IO can finish.
 */
package com.quadarel.changyetxt

import android.app.AlertDialog
import android.view.MotionEvent
import android.widget.*
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration.ofMillis
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val filesDir = RuntimeEnvironment.getApplication().filesDir
    private val looper = ShadowLooper.shadowMainLooper()
    private val chapters = listOf(Chapter("一", "甲"), Chapter("二", "乙"))
    private val app by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    private fun book(title: String) = File(filesDir, "book_1_$title").apply {
        mkdirs()
        SaveNovelChapters(NovelPayload(title, chapters), this).run()
    }

    // Up to 500 rounds of 10 ms; by default it waits for the latest toast to start with the given
    // text.
    private fun waitFor(toast: String = "", condition: () -> Boolean = { ShadowToast.getTextOfLatestToast()?.startsWith(toast) == true }) {
        repeat(500) { if (!condition()) looper.idle().also { Thread.sleep(10) } }
        assertTrue(condition())
    }

    private fun row(list: ListView, i: Int) = list.adapter.getView(i, null, list)
    // Row texts, which are the titles after the last underscore.
    private fun shelf() = List(app.libraryView.count) { (row(app.libraryView, it) as TextView).text }
    private fun tap(id: Int) = app.findViewById<Button>(id)!!.performClick()
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    private fun openSecondChapter() = with(app) {
        // Opens the last shelf row, then chapter 1, whose text is 乙.
        row(libraryView, libraryView.count - 1).performClick()
        waitFor { directoryContainer.isShown }
        directoryContainer.performItemClick(null, 1, 0)
        assertEquals("乙", "${readingText.text}")
    }

    @Test
    fun shelfListsEveryBook() {
        book("A")
        book("B")
        assertEquals(listOf("A", "B"), shelf())
    }

    @Test
    fun openReadAndGoBack() {
        // Sorts before book_1_A, so row 0 is this empty folder; the test waits only for its
        // overlay to close.
        File(filesDir, "book_0").mkdirs()
        book("A")
        row(app.libraryView, 0).performClick()
        waitFor { !app.loadingView.isShown }
        openSecondChapter()
        val scroll = app.readingScrollView
        // Actions 0 and 1 are ACTION_DOWN then ACTION_UP.
        for (action in 0..1) scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        looper.idleFor(ofMillis(1400))
        assertTrue(scroll.isVerticalScrollBarEnabled)
        looper.idleFor(ofMillis(100))
        assertFalse(scroll.isVerticalScrollBarEnabled)
        // Two presses: reading to the chapter list, then to the shelf.
        app.onBackPressed()
        app.onBackPressed()
        assertTrue(app.libraryView.isShown)
    }

    @Test
    fun localImport() = with(app) {
        File(getExternalFilesDir(null), "a.txt").writeText("\n第一章\n 第2节\n第三回\n丙")
        File(getExternalFilesDir(null), "b.txt").writeBytes("第一章".toByteArray(charset("GBK")))
        // Row i / 2 picks a.txt twice, first a success and then already on the shelf, then b.txt,
        // whose GBK bytes fail UTF-8 decoding.
        for ((i, toast) in listOf("完美导入", "《a》已在", "解析失败").withIndex()) {
            tap(R.id.btnLocalImport)
            waitFor { localFilesView.isShown }
            row(localFilesView, i / 2).performClick()
            waitFor(toast)
            onBackPressed()
        }
        assertEquals(listOf("a"), shelf())
        // Only a's folder exists; its third chapter, 第三回, holds 丙.
        assertEquals("丙", File(filesDir.listFiles()!![0], "chap_2.txt").readText())
    }

    @Test
    fun wirelessImport() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8080), 0)
        server.createContext("/") {
            it.sendResponseHeaders(200, 0)
            it.responseBody.use { out -> out.write(Gson().toJson(NovelPayload("A", chapters)).toByteArray()) }
        }
        // The empty address fails before the server starts; then the import succeeds and a repeat
        // is refused as a duplicate.
        for ((ip, toast) in listOf("" to "传输失败", "127.0.0.1" to "《A》导入成功", "127.0.0.1" to "《A》已在")) {
            tap(R.id.btnWirelessImport)
            (shadowOf(dialog()).view as EditText).setText(ip)
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor(toast)
            if (ip.isEmpty()) server.start()
        }
        server.stop(0)
        openSecondChapter()
    }

    @Test
    fun deleteAfterCountdown() {
        book("A")
        book("B")
        // Rows sort A, B, so this long-presses B.
        row(app.libraryView, 1).performLongClick()
        val button = dialog().getButton(AlertDialog.BUTTON_POSITIVE)
        assertFalse(button.isEnabled)
        // Robolectric's clock moves a frame on each layout pass.
        looper.idleFor(ofMillis(3100))
        button.performClick()
        looper.idle()
        assertEquals(listOf("A"), shelf())
    }

    @Test
    fun bookmarks() {
        val file = File(book("A"), "bookmarks.json")
        openSecondChapter()
        tap(R.id.btnAddBookmark)
        assertEquals("""[{"chapterIndex":1,"chapterTitle":"二","scrollY":0}]""", file.readText())
        app.onBackPressed()
        app.directoryContainer.performItemClick(null, 0, 0)
        tap(R.id.btnBookmarks)
        // Opened from chapter 0, the bookmark returns to chapter 1.
        dialog().listView.performItemClick(null, 0, 0)
        assertEquals("乙", "${app.readingText.text}")
        tap(R.id.btnBookmarks)
        // Calls the listener directly to stand for a long press on the first bookmark.
        dialog().listView.run { onItemLongClickListener.onItemLongClick(this, null, 0, 0) }
        assertEquals("[]", file.readText())
    }
}
