/*
 * Waits 1.5 seconds, then hides the reading scrollbar and clears the touch flag.
 */
package com.quadarel.changyetxt

import kotlinx.coroutines.delay

suspend fun MainActivity.resetReadingScroll() {
    delay(1500)
    readingScrollView.isVerticalScrollBarEnabled = false
    isUserTouching = false
}
