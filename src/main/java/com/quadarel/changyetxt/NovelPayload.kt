/*
 * Pairs a book name with its parsed chapters as one value.
 */
package com.quadarel.changyetxt

data class NovelPayload(
    val bookName: String,
    val chapters: List<Chapter>
)
