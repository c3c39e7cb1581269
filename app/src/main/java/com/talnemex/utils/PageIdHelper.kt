package com.talnemex.utils

import android.os.Bundle
import com.talnemex.pagemanager.SupportFragmentPageRegistry

object PageIdHelper {
    /** The id (fragment tag) under which [page] with [args] is shown. */
    fun getPageId(page: String, args: Bundle?): String = SupportFragmentPageRegistry.getInstance().getPageId(page, args)
}
