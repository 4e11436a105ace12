/*
 * Hides the loading view and shows a long toast asking for a UTF-8 TXT file.
 */
package com.quadarel.changyetxt

import android.view.View
import android.widget.Toast

fun MainActivity.showLocalParseError() {
    loadingView.visibility = View.GONE
    Toast.makeText(this, "解析失败，请确保 TXT 为 UTF-8 编码", Toast.LENGTH_LONG).show()
}
