package com.talnemex.utils

import androidx.fragment.app.FragmentActivity
import com.talnemex.mvp.di.Di
import com.talnemex.mvp.inflater.ActivityViewInflater
import com.talnemex.v3.navigation.RouterImpl

/** What a screen's view may take: the activity (as its lifecycle and context too), its layout inflater and a router. */
fun viewModule(activity: FragmentActivity): Di.Module =
    Di.Module(listOf(activity, ActivityViewInflater(activity), RouterImpl(activity)))
