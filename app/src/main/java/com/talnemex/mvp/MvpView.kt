package com.talnemex.mvp

import android.content.res.Resources
import com.talnemex.libapplication.ApplicationBase

/** A screen's view: what its presenter shows and acts through. */
abstract class MvpView<P : Any> {
    /** The presenter while this view is attached to it. */
    var presenter: P? = null
        private set

    val resources: Resources
        get() = ApplicationBase.instance.resources

    open fun onPresenterAttached() {}

    open fun onPresenterDetached() {}

    internal fun attachPresenter(presenter: P) {
        this.presenter = presenter
        onPresenterAttached()
    }

    internal fun detachPresenter() {
        onPresenterDetached()
        presenter = null
    }
}
