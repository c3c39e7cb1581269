/*
 * Wraps Cast framework setup so any exception is logged instead of thrown; getSharedInstance then
 * returns null. Both calls default to the application instance as context.
 */
package com.talnemex.utils

import android.content.Context
import android.view.Menu
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.talnemex.app.TvApplication
import kotlin.jvm.JvmOverloads

object CastContextFactory {
    @JvmOverloads
    fun getSharedInstance(context: Context = TvApplication.instance) = try {
        CastContext.getSharedInstance(context)
    } catch (e: Exception) {
        LogTv.e(this, e)
        null
    }

    @JvmOverloads
    fun setUpMediaRouteButton(context: Context = TvApplication.instance, menu: Menu, menuId: Int) {
        try {
            CastButtonFactory.setUpMediaRouteButton(context, menu, menuId)
        } catch (e: Exception) {
            LogTv.e(this, e)
        }
    }
}
