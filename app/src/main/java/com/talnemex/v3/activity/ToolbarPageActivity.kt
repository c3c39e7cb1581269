package com.talnemex.v3.activity

import android.os.Bundle
import androidx.annotation.StringRes
import com.talnemex.activity.BaseToolbarActivity
import com.talnemex.smartphone.R

/** A screen of the app that shows its page under the app's toolbar, with the page's title. */
open class ToolbarPageActivity(@StringRes private val titleRes: Int) : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar_page)
        setTitle(titleRes)
    }
}
