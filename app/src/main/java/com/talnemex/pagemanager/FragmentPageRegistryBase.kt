package com.talnemex.pagemanager

import android.os.Bundle

/** The fragments of the fragment pages: one class per page; subclasses create them. */
abstract class FragmentPageRegistryBase {

    /** Gives the id under which a page's fragment is shown, from the page's arguments. */
    fun interface PageIdProvider {
        fun getPageId(page: String, args: Bundle?): String
    }

    private class Registration(val fragmentClass: Class<*>, val idProvider: PageIdProvider?)

    private val fragments = HashMap<String, Registration>()

    @JvmOverloads
    fun registerFragment(page: String, fragmentClass: Class<*>, idProvider: PageIdProvider? = null) {
        fragments[page] = Registration(fragmentClass, idProvider)
    }

    fun hasFragment(page: String): Boolean = page in fragments

    /** The pages that have a fragment. */
    val pages: Set<String> get() = fragments.keys

    /** The id of the page's fragment: the page itself unless its provider gives another. */
    fun getPageId(page: String, args: Bundle?): String =
        fragments[page]?.idProvider?.getPageId(page, args) ?: page

    /** A new fragment of the page; null for a page without one. */
    protected fun instantiate(page: String): Any? =
        fragments[page]?.fragmentClass?.getDeclaredConstructor()?.newInstance()
}
