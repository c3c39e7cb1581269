package com.talnemex.pagemanager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.talnemex.utils.TvLocalBroadcastManager

/**
 * The app's page routing. Modules register the screen of each page (an activity, with its launch
 * flags, and for a fragment page also the fragment in the fragment registry); [showPage] sends
 * the page as a local broadcast, which [PagesLauncher] turns into the start of its activity, which
 * shows it.
 */
class PageManager private constructor() {

    /** A screen that shows pages: it gets the page's action and arguments. */
    interface PageViewer {
        fun showPage(page: String, args: Bundle)
    }

    private class Registration(val activityClass: Class<out Activity>, val flags: Int)

    private val activities = LinkedHashMap<String, Registration>()
    private val intentActions = LinkedHashSet<String>()
    private var mainActivity: Class<out Activity>? = null
    private var fragmentPageRegistry: FragmentPageRegistryBase? = null

    fun setFragmentPageRegistry(registry: FragmentPageRegistryBase) {
        fragmentPageRegistry = registry
    }

    /** The activity that hosts the main page and the pages without an activity of their own. */
    fun registerMainActivity(activityClass: Class<out Activity>) {
        mainActivity = activityClass
    }

    @JvmOverloads
    fun registerActivity(page: String, activityClass: Class<out Activity>, flags: Int = 0) {
        activities[page] = Registration(activityClass, flags)
    }

    /** A page that another app's or component's activity shows: started by its action alone. */
    fun registerIntentAction(action: String) {
        intentActions += action
    }

    /**
     * The actions of every page registered (a fragment page's once a main activity hosts it), for
     * the receiver that launches them.
     */
    fun createIntentFilter(): IntentFilter = IntentFilter().apply {
        val fragmentPages = if (mainActivity != null) fragmentPageRegistry?.pages.orEmpty() else emptySet()
        (activities.keys + intentActions + fragmentPages).forEach { addAction(it) }
    }

    /** The activity registered for [page]; null when none is. */
    fun getActivityClass(page: String): Class<out Activity>? = activities[page]?.activityClass

    fun hasPage(page: String): Boolean = page in activities || page in intentActions ||
            fragmentPageRegistry?.hasFragment(page) == true && mainActivity != null

    fun showPage(page: String, args: Bundle?) {
        val intent = Intent(page)
        args?.let { intent.putExtras(it) }
        TvLocalBroadcastManager.getInstance().sendBroadcast(intent)
    }

    /**
     * The intent that starts the screen of [page]: its activity (with its flags) or, for a fragment
     * page without one, the main activity; an intent action is started as it is. Null for a page
     * that nothing shows.
     */
    fun createPageIntent(context: Context, page: String, args: Bundle?): Intent? {
        val registration = activities[page]
        val intent = when {
            registration != null -> Intent(context, registration.activityClass).addFlags(registration.flags)
            page in intentActions -> Intent(page)
            fragmentPageRegistry?.hasFragment(page) == true -> mainActivity?.let { Intent(context, it) }
            else -> null
        } ?: return null
        intent.action = page
        args?.let { intent.putExtras(it) }
        return intent
    }

    companion object {
        private val instance = PageManager()

        @JvmStatic
        fun getInstance(): PageManager = instance
    }
}
