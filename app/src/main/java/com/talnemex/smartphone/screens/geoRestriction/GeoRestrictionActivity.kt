package com.talnemex.smartphone.screens.geoRestriction

import com.talnemex.v3.activity.MvpActivity

/** The page shown where the service is not available. */
class GeoRestrictionActivity : MvpActivity<GeoRestrictionPresenter, GeoRestrictionView>() {
    override fun createMvpPresenter() = GeoRestrictionPresenter()

    override fun createMvpView() = GeoRestrictionView(this)
}
