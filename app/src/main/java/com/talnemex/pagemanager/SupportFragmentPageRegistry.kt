/*
 * Turns a registered page into a new androidx Fragment carrying the given arguments, or null for
 * an unregistered page; one shared instance serves the whole app.
 */
package com.talnemex.pagemanager

import android.os.Bundle
import androidx.fragment.app.Fragment

/** The fragment pages' registry for androidx fragments. */
class SupportFragmentPageRegistry private constructor() : FragmentPageRegistryBase() {

    fun createFragment(page: String, args: Bundle?): Fragment? =
        (instantiate(page) as Fragment?)?.also { it.arguments = args }

    companion object {
        private val instance = SupportFragmentPageRegistry()

        @JvmStatic
        fun getInstance(): SupportFragmentPageRegistry = instance
    }
}
