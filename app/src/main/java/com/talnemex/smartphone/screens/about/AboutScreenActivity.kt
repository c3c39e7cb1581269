/*
 * Starts the about screen: after base setup, binds its view, built in a view-scoped injector from
 * this activity's module, to a new presenter.
 */
package com.talnemex.smartphone.screens.about

import android.os.Bundle
import com.talnemex.activity.WrapBaseContextActivity
import com.talnemex.mvp.bindMvp
import com.talnemex.mvp.di.Di
import com.talnemex.utils.viewModule

class AboutScreenActivity : WrapBaseContextActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindMvp(
            mvpViewDi = Di.createInViewScope<AboutScreenView>(viewModule(this))
        ) {
            AboutScreenPresenter()
        }
    }
}
