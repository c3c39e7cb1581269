/*
 * Sets up the main screen's view: on construction it switches the window to a stable fullscreen
 * layout on KitKat and newer. It then builds a SearchWidgetView from three views found by id in
 * the activity's layout, plus the router. Activity results are forwarded to that widget, and its
 * boolean reply tells whether it consumed them.
 */
package com.talnemex.smartphone.screens.main

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.view.SearchWidgetView
import com.talnemex.widgets.MaterialSearchView

@Suppress("DEPRECATION")
class MainScreenView(
    private val activity: FragmentActivity,
    override val router: Router
) : MvpView<MainScreen.Presenter>(), MainScreen.View {
    override val searchWidgetView: SearchWidgetView

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets content lay out under the system bars while keeping insets stable; this flag is
            // deprecated, which is why the class suppresses DEPRECATION.
            activity.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // The views are looked up during construction, so the activity's content view must already
        // be set before this class is created.
        searchWidgetView = SearchWidgetView(
            activity,
            activity.findViewById<LinearLayout>(R.id.searchLayout),
            activity.findViewById<MaterialSearchView>(R.id.searchView),
            activity.findViewById<RecyclerView>(R.id.searchResult),
            router
        )
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return searchWidgetView.handleActivityResult(requestCode, resultCode, data)
    }
}
