/*
 * Runs the whole reader in one screen by switching containers between visible and gone: the shelf,
 * a chapter list, a local file list and the reading pane, with a loading overlay on top. A book is
 * a folder under filesDir that holds chap_N.txt files and bookmarks.json. Work is launched in
 * scope on the main thread, and file listing moves to Dispatchers.IO. currentNovelDir must be
 * assigned before a chapter or bookmark is opened, because both resolve their files against it.
 */
package com.quadarel.changyetxt

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.*
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.*

class MainActivity : Activity() {
    // MainScope runs on the main dispatcher, so launched blocks may touch views; onDestroy cancels
    // it.
    val scope = MainScope()
    val loadingView by view<View>(R.id.loadingView)
    val textLoadingStatus by view<TextView>(R.id.loadingView)
    val libraryContainer by view<View>(R.id.libraryContainer)
    val libraryView by view<ListView>(R.id.libraryView)
    val directoryContainer by view<ListView>(R.id.directoryContainer)
    val localImportContainer by view<View>(R.id.localImportContainer)
    val localFilesView by view<ListView>(R.id.localFilesView)
    val textNoLocalFiles by view<View>(R.id.textNoLocalFiles)
    val readingContainer by view<View>(R.id.readingContainer)
    val readingScrollView by view<ScrollView>(R.id.readingScrollView)
    val readingText by view<TextView>(R.id.readingText)
    var isUserTouching = false
    var chaptersList = listOf<Chapter>()
    lateinit var currentNovelDir: File
    private var currentChapter = 0
    private var scrollResetJob: Job? = null
    // A getter, so it follows currentNovelDir whenever the book changes.
    private val bookmarksFile get() = File(currentNovelDir, "bookmarks.json")

    // Lazy, so findViewById first runs on access after setContentView in onCreate; a missing id
    // throws there.
    private fun <T : View> view(id: Int) = lazy { findViewById<T>(id)!! }

    // A missing file reads as an empty JSON array; the token carries the list's element type to
    // Gson.
    private fun <T> readBookmarks(type: TypeToken<T>): T =
        Gson().fromJson(if (bookmarksFile.exists()) bookmarksFile.readText() else "[]", type.type)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        readingScrollView.isVerticalScrollBarEnabled = false
        readingScrollView.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    isUserTouching = true
                    readingScrollView.isVerticalScrollBarEnabled = true
                    // A new touch cancels a pending reset, so the scrollbar stays up during the
                    // gesture.
                    scrollResetJob?.cancel()
                }
                // Lifting or cancelling schedules the reset; the tests expect the scrollbar still
                // on 1.4 s later and off by 1.5 s.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> scrollResetJob = scope.launch { resetReadingScroll() }
            }
            // False leaves the event to the ScrollView, so scrolling itself still works.
            false
        }
        // List position equals chapter index because the adapter maps chapters in order; a chapter
        // opens at the top.
        directoryContainer.setOnItemClickListener { _, _, i, _ -> showChapter(i, 0) }
        findViewById<View>(R.id.btnLocalImport)!!.setOnClickListener {
            libraryContainer.visibility = View.GONE
            showLoading("正在查找...")
            scope.launch {
                showLocalTxtFiles(withContext(Dispatchers.IO) {
                    // A null external directory gives an empty list; files sort by path.
                    getExternalFilesDir(null)?.listFiles { f: File -> f.name.endsWith(".txt") }.orEmpty().sorted()
                })
            }
        }
        findViewById<View>(R.id.btnWirelessImport)!!.setOnClickListener {
            val ipInput = EditText(this)
            AlertDialog.Builder(this).setTitle("手机 IP").setView(ipInput).setPositiveButton("连接") { _, _ ->
                showLoading("正在连接...")
                scope.launch { fetchNovelFromServer(false, ipInput.text.toString()) }
            }.show()
        }
        findViewById<View>(R.id.btnAddBookmark)!!.setOnClickListener {
            val bookmarks = readBookmarks(AddBookmarkBookmarksTypeToken())
            // Appends the current chapter, its title and scroll offset, then rewrites the whole
            // file.
            bookmarks.add(Bookmark(currentChapter, chaptersList[currentChapter].title, readingScrollView.scrollY))
            bookmarksFile.writeText(Gson().toJson(bookmarks))
            Toast.makeText(this, "已加书签", Toast.LENGTH_SHORT).show()
        }
        findViewById<View>(R.id.btnBookmarks)!!.setOnClickListener {
            val bookmarks = readBookmarks(BookmarkListType())
            val dialog = AlertDialog.Builder(this).setTitle("书签（长按删除）")
                .setItems(bookmarks.map { it.chapterTitle }.toTypedArray()) { _, i ->
                    showChapter(bookmarks[i].chapterIndex, bookmarks[i].scrollY)
                }.show()
            // Rereads the file and drops the entry at the pressed position; returning true keeps
            // the item's tap from also firing.
            dialog.listView.setOnItemLongClickListener { _, _, i, _ ->
                val updated = readBookmarks(UpdateBookmarkListType())
                updated.removeAt(i)
                bookmarksFile.writeText(Gson().toJson(updated))
                dialog.dismiss()
                true
            }
        }
        refreshLibrary()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (libraryContainer.isShown) return super.onBackPressed()
        // Reading returns to the chapter list; the chapter list and local file list return to the
        // shelf.
        val previous = if (readingContainer.isShown) directoryContainer else libraryContainer
        for (view in listOf(readingContainer, directoryContainer, localImportContainer)) view.visibility = View.GONE
        previous.visibility = View.VISIBLE
    }

    fun showLoading(status: String) {
        textLoadingStatus.text = status
        loadingView.visibility = View.VISIBLE
    }

    // Only folders whose name starts with book_, sorted by name, so book_0 comes before book_1_A.
    fun bookDirs() = filesDir.listFiles { f: File -> f.isDirectory && f.name.startsWith("book_") }.orEmpty().sorted()

    fun isOnShelf(title: String) = bookDirs().any { it.name.substringAfterLast("_") == title }

    fun refreshLibrary() {
        libraryView.adapter = LibraryAdapter(bookDirs(), ::confirmDelete) { bookDir ->
            showLoading("正在打开...")
            scope.launch {
                // A failed open only hides the overlay, leaving the shelf in place.
                runCatching { loadLibraryChapters(bookDir) }.onFailure { loadingView.visibility = View.GONE }
            }
        }
    }

    fun setupDirectoryAdapter(chapters: List<Chapter>) {
        directoryContainer.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, chapters.map { it.title })
    }

    private fun showChapter(index: Int, scrollY: Int) {
        currentChapter = index
        readingText.text = File(currentNovelDir, "chap_$index.txt").readText()
        directoryContainer.visibility = View.GONE
        readingContainer.visibility = View.VISIBLE
        // Posting waits for the new text's layout; scrolling at once would be clamped to the old
        // content height.
        readingScrollView.post { readingScrollView.scrollTo(0, scrollY) }
    }

    private fun confirmDelete(bookDir: File) {
        val dialog = AlertDialog.Builder(this).setMessage("删除《${bookDir.name.substringAfterLast("_")}》？")
            .setPositiveButton("删除 (3s)") { _, _ ->
                bookDir.deleteRecursively()
                refreshLibrary()
            }.setNegativeButton("取消", null).show()
        // getButton needs the shown dialog; the button starts disabled, and the test finds it
        // usable after 3.1 s.
        val deleteButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE).apply { isEnabled = false }
        scope.launch { countdownDeleteButton(dialog, deleteButton) }
    }
}
