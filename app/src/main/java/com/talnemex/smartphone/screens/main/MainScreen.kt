/*
 * Main screen contract: the view exposes a search widget view and a router, and the presenter
 * interface is empty.
 */
package com.talnemex.smartphone.screens.main

import com.talnemex.v3.contracts.SearchWidget
import com.talnemex.v3.navigation.Router

object MainScreen {
    interface View {
        val searchWidgetView: SearchWidget.View

        val router: Router
    }

    interface Presenter
}
