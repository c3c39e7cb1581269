package com.talnemex.utils

import com.talnemex.app.Page
import com.talnemex.pagemanager.PageManager

/** Pages that the app's code opens from anywhere. */
object PageUtil {
    @JvmStatic
    fun showSignIn() = PageManager.getInstance().showPage(Page.SIGN_IN, null)
}
