/*
 * An EditText in a frame that stays hidden until showSearch. showSearch and closeSearch flip the
 * frame and the bound toolbar in opposite ways, and each returns early when already in that state,
 * so the listener hears each real change once. While the search is open, every edit reaches
 * onQueryChanged, and the search action or Enter reaches onQuerySubmitted. A toolbar bound after
 * showSearch keeps its visibility until the next close.
 */
package com.talnemex.widgets

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.talnemex.kotlin.extensions.view.setVisible

/**
 * A search field shown over the toolbar it is bound to: opened, it hides the toolbar and reports
 * each change of its text and each submitted query; closed, it shows the toolbar again.
 */
class MaterialSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface Listener {
        fun onSearchOpened()
        fun onSearchClosed()
        fun onQueryChanged(query: String)
        fun onQuerySubmitted(query: String)
    }

    private val input = EditText(context).apply {
        imeOptions = EditorInfo.IME_ACTION_SEARCH
        setSingleLine()
    }
    private var toolbar: Toolbar? = null
    var listener: Listener? = null

    var isSearchOpen = false
        private set

    init {
        addView(input, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setVisible(false)
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            // Edits made while closed, such as setQuery before showSearch, do not reach the
            // listener.
            override fun afterTextChanged(text: Editable?) {
                if (isSearchOpen) listener?.onQueryChanged(text?.toString().orEmpty())
            }
        })
        input.setOnEditorActionListener { _, action, event ->
            val submitted = action == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER
            // A hardware Enter sends a down and an up event, and only the down one submits, so one
            // press submits once. The IME search action can come with no event, and it submits
            // too. Returning submitted consumes both.
            if (submitted && (event == null || event.action == KeyEvent.ACTION_DOWN)) listener?.onQuerySubmitted(query)
            submitted
        }
    }

    val query: String
        get() = input.text.toString()

    fun bindToolbar(toolbar: Toolbar) {
        this.toolbar = toolbar
    }

    fun setQuery(query: String) {
        input.setText(query)
        // Puts the cursor after the new text.
        input.setSelection(query.length)
    }

    fun showSearch() {
        if (isSearchOpen) return
        isSearchOpen = true
        setVisible(true)
        toolbar?.setVisible(false)
        input.requestFocus()
        listener?.onSearchOpened()
    }

    fun closeSearch() {
        if (!isSearchOpen) return
        isSearchOpen = false
        setVisible(false)
        toolbar?.setVisible(true)
        listener?.onSearchClosed()
    }
}
