/*
 * One chapter of a book: a heading line and the text under it.
 */
package com.quadarel.changyetxt

data class Chapter(val title: String, val content: String)
