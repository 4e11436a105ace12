/*
 * Gson type token for decoding JSON into a List of Bookmark.
 */
package com.quadarel.changyetxt

import com.google.gson.reflect.TypeToken

class BookmarkListType : TypeToken<List<Bookmark>>()
