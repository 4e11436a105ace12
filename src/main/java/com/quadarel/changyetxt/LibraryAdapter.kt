/*
 * Shows each file as one large text row in a list. Taps go to a callback with that row's file, and
 * long presses do too when a handler is given.
 */
package com.quadarel.changyetxt

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import java.io.File

class LibraryAdapter(
    private val files: List<File>,
    private val onLongClick: ((File) -> Unit)? = null,
    private val onClick: (File) -> Unit
) : BaseAdapter() {
    override fun getCount() = files.size
    override fun getItem(position: Int) = files[position]
    override fun getItemId(position: Int) = position.toLong()

    // A book folder shows its title.
    override fun getView(position: Int, convertView: View?, parent: ViewGroup) = TextView(parent.context).apply {
        val file = files[position]
        // Folder names like book_1_A show only the text after the last underscore, A; plain files
        // show their full name.
        text = if (file.isDirectory) file.name.substringAfterLast("_") else file.name
        textSize = 20f
        setOnClickListener { onClick(file) }
        onLongClick?.let { setOnLongClickListener { _ -> it(file); true } }
    }
}
