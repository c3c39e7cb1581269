package com.talnemex.mvp.di.annotations

import javax.inject.Scope

/** One instance for each view of a screen. */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class MvpViewSingleton
