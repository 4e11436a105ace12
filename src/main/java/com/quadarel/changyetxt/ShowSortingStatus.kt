/*
 * Changes the loading status text to say typesetting is being received.
 */
package com.quadarel.changyetxt

class ShowSortingStatus(private val activity: MainActivity) {
    fun run() {
        activity.textLoadingStatus.text = "正在接收排版..."
    }
}
