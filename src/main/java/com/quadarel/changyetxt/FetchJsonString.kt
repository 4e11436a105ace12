/*
 * Downloads the whole response body as text from port 8080 on the given host and returns it only
 * when the status is HTTP 200.
 */
package com.quadarel.changyetxt

import java.net.HttpURLConnection
import java.net.URL

class FetchJsonString(private val targetIp: String) {
    fun run(): String {
        val url = URL("http://$targetIp:8080")
        with(url.openConnection() as HttpURLConnection) {
            requestMethod = "GET"
            connectTimeout = 5000
            readTimeout = 20000
            doInput = true
            useCaches = false
            // Reading responseCode sends the request; any other status becomes a thrown exception.
            val code = responseCode
            if (code == HttpURLConnection.HTTP_OK) {
                return inputStream.bufferedReader().use { it.readText() }
            } else {
                throw Exception("服务器返回异常代码: $code")
            }
        }
    }
}
