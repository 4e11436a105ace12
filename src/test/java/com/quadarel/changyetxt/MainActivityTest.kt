package com.quadarel.changyetxt

import android.app.AlertDialog
import android.os.Looper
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
    private val looper = shadowOf(Looper.getMainLooper())
    private val app by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    private fun book(title: String) = File(filesDir, "book_1_$title").apply {
        mkdirs()
        SaveNovelChapters(NovelPayload(title, listOf(Chapter("一", "甲"), Chapter("二", "乙"))), this).run()
    }

    private fun waitFor(condition: () -> Boolean) {
        repeat(500) { if (!condition()) looper.idle().also { Thread.sleep(10) } }
        assertTrue(condition())
    }

    private fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast()?.startsWith(text) == true }
    private fun row(list: ListView, i: Int) = list.adapter.getView(i, null, list)
    private fun shelf() = List(app.libraryView.count) { (row(app.libraryView, it) as TextView).text }
    private fun tap(id: Int) = app.findViewById<Button>(id)!!.performClick()
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    private fun openSecondChapter() {
        row(app.libraryView, app.libraryView.count - 1).performClick()
        waitFor { app.directoryContainer.isShown }
        app.directoryContainer.performItemClick(null, 1, 0)
        assertEquals("乙", app.readingText.text.toString())
    }

    @Test
    fun shelfListsEveryBook() {
        book("A")
        book("B")
        assertEquals(listOf("A", "B"), shelf())
    }

    @Test
    fun openReadAndGoBack() {
        File(filesDir, "book_0_broken").mkdirs()
        book("A")
        row(app.libraryView, 0).performClick()
        waitFor { !app.loadingView.isShown }
        openSecondChapter()
        for (action in 0..1) app.readingScrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        looper.idleFor(ofMillis(1400))
        assertTrue(app.readingScrollView.isVerticalScrollBarEnabled)
        looper.idleFor(ofMillis(100))
        assertFalse(app.readingScrollView.isVerticalScrollBarEnabled)
        app.onBackPressed()
        app.onBackPressed()
        assertTrue(app.libraryView.isShown)
    }

    @Test
    fun localImport() {
        tap(R.id.btnLocalImport)
        waitFor { app.textNoLocalFiles.isShown }
        val folder = app.getExternalFilesDir(null)
        File(folder, "a.txt").writeText("序\n第一章\n甲\n 第2节\n乙\n第三回\n丙")
        File(folder, "b.txt").writeBytes("第一章".toByteArray(charset("GBK")))
        for ((i, toast) in listOf("完美导入", "《a》已在书架中", "解析失败").withIndex()) {
            app.onBackPressed()
            tap(R.id.btnLocalImport)
            waitFor { app.localFilesView.count == 2 }
            row(app.localFilesView, i / 2).performClick()
            waitForToast(toast)
        }
        assertEquals(listOf("a"), shelf())
        assertEquals("""[{"title":"a","content":"序\n"},{"title":"第一章","content":"甲\n"},""" +
            """{"title":"第2节","content":"乙\n"},{"title":"第三回","content":"丙"}]""",
            File(filesDir.listFiles()!!.single { it.isDirectory }, "meta.json").readText())
    }

    @Test
    fun wirelessImport() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8080), 0)
        server.createContext("/") {
            it.sendResponseHeaders(200, 0)
            it.responseBody.use { out -> out.write(Gson().toJson(NovelPayload("A", listOf(Chapter("一", "甲"), Chapter("二", "乙")))).toByteArray()) }
        }
        for ((ip, toast) in listOf("" to "传输失败", "127.0.0.1" to "《A》导入成功", "127.0.0.1" to "《A》已在书架中")) {
            tap(R.id.btnWirelessImport)
            (shadowOf(dialog()).view as EditText).setText(ip)
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitForToast(toast)
            if (ip.isEmpty()) server.start()
        }
        server.stop(0)
        assertEquals(listOf("A"), shelf())
        openSecondChapter()
    }

    @Test
    fun deleteAfterCountdown() {
        book("A")
        book("B")
        row(app.libraryView, 0).performLongClick()
        val dismissed = dialog().apply { dismiss() }.getButton(AlertDialog.BUTTON_POSITIVE)
        row(app.libraryView, 1).performLongClick()
        val button = dialog().getButton(AlertDialog.BUTTON_POSITIVE)
        assertFalse(button.isEnabled)
        // Robolectric moves the clock a frame on each layout, so the 3 s end a little later.
        looper.idleFor(ofMillis(3100))
        assertFalse(dismissed.isEnabled)
        assertEquals("彻底删除", button.text)
        button.performClick()
        looper.idle()
        assertEquals(listOf("A"), shelf())
        assertFalse(File(filesDir, "book_1_B").exists())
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
        dialog().listView.performItemClick(null, 0, 0)
        assertEquals("乙", app.readingText.text.toString())
        tap(R.id.btnBookmarks)
        dialog().listView.run { onItemLongClickListener.onItemLongClick(this, null, 0, 0) }
        assertEquals("[]", file.readText())
    }
}
