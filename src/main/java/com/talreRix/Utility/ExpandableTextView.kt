package com.talreRix.Utility

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * A text that starts collapsed to a few lines (android:maxLines from the layout, else 3) and can
 * be expanded to show all of it. lineCount always counts the whole text.
 */
class ExpandableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val collapsedLines: Int = if (maxLines in 1 until Int.MAX_VALUE) maxLines else 3

    var isExpanded = false
        private set

    init {
        maxLines = collapsedLines
    }

    fun expand() {
        isExpanded = true
        maxLines = Int.MAX_VALUE
    }

    fun collapse() {
        isExpanded = false
        maxLines = collapsedLines
    }
}
