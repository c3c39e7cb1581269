package com.talnemex.ad

import android.os.Build
import com.talnemex.app.TvApplication
import com.talnemex.smartphone.R
import com.talnemex.v3.items.NoVpaidDevicesList
import rx.Single

/** The device models that can't play VPAID ads (R.array.no_vpaid_devices), checked against this one. */
object NoVpaidDevicesListCache {
    fun get(): Single<NoVpaidDevicesList> = Single.fromCallable {
        NoVpaidDevicesList(TvApplication.instance.resources.getStringArray(R.array.no_vpaid_devices).contains(Build.MODEL))
    }
}
