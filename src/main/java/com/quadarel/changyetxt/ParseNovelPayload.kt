/*
 * Deserializes the JSON string into a NovelPayload using a new Gson instance.
 */
package com.quadarel.changyetxt

import com.google.gson.Gson

class ParseNovelPayload(private val jsonString: String) {
    fun run(): NovelPayload = Gson().fromJson(jsonString, NovelPayload::class.java)
}
