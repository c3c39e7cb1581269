package com.talnemex.utils

import android.content.Context
import android.os.Bundle
import com.norvolin.tv.push.v2.interfaces.PushDataHandler
import com.talnemex.pagemanager.PageManager

/**
 * Opens the page that a push names ("page": a page action, the rest of the payload its arguments).
 * A push that names no page the app has goes to the push data handling activity.
 */
class PushDataHandlerImpl : PushDataHandler {
    override fun handlePushData(context: Context, data: Bundle): Boolean {
        val page = data.getString(KEY_PAGE)?.takeIf { PageManager.getInstance().hasPage(it) } ?: return false
        PageManager.getInstance().showPage(page, data)
        return true
    }

    companion object {
        const val KEY_PAGE = "page"
    }
}
