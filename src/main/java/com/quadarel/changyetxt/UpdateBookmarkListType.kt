/*
 * Gson type token for decoding JSON into a MutableList of Bookmark.
 */
package com.quadarel.changyetxt

import com.google.gson.reflect.TypeToken

class UpdateBookmarkListType : TypeToken<MutableList<Bookmark>>()
