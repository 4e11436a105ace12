/*
 * Gives Gson the full MutableList<Bookmark> type, which erasure would lose.
 */
package com.quadarel.changyetxt

import com.google.gson.reflect.TypeToken

class AddBookmarkBookmarksTypeToken : TypeToken<MutableList<Bookmark>>()
