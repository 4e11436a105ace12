/*
 * Saved reading position: chapter index, title shown in lists, scroll offset.
 */
package com.quadarel.changyetxt

data class Bookmark(val chapterIndex: Int, val chapterTitle: String, val scrollY: Int)
