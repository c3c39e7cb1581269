/*
 * Base screen that shows one fragment at a time in R.id.container, with subclasses mapping an
 * intent action or page name to a fragment. Launch and new intents become showPage calls. The
 * first page is committed at once without a back stack entry, and each later page replaces it and
 * is pushed on the back stack, so Back returns to the previous page.
 */
package com.talnemex.smartphone.features.flow

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.talnemex.activity.WrapBaseContextActivity
import com.talnemex.pagemanager.PageManager
import com.talnemex.smartphone.R

abstract class FlowActivity : WrapBaseContextActivity(), PageManager.PageViewer {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.flow_activity)
        // After recreation the restored fragment is already in the container, so the launch intent
        // is not shown a second time.
        if (!hasFragment()) {
            handleIntent(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        val action = intent.action ?: ""
        showPage(action, intent.extras ?: Bundle())
    }

    override fun showPage(page: String, args: Bundle) {
        val fragment = createFragment(page, args)
        fragment?.let {
            // A page requested after state has been saved is dropped rather than committed.
            if (supportFragmentManager.isStateSaved) return
            val transaction = supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.container, fragment)
            if (hasFragment()) {
                transaction.addToBackStack(null)
                transaction.commit()
            } else {
                transaction.commitNow()
            }
        }
    }

    private fun hasFragment() = currentFragment() != null

    protected fun currentFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.container)

    private fun createFragment(action: String, args: Bundle): Fragment? = createFragment(action)?.apply { arguments = args }

    protected abstract fun createFragment(action: String): Fragment?
}
