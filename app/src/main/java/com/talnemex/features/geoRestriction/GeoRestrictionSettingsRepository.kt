/*
 * Builds the geo-restriction screen's settings afresh on each call from the application's string
 * and boolean resources; the function itself makes no suspending calls.
 */
package com.talnemex.features.geoRestriction

import com.talnemex.libapplication.ApplicationBase
import com.talnemex.smartphone.R

/** The geo-restriction screen's settings, from the app's resources. */
object GeoRestrictionSettingsRepository {
    suspend fun getSettings(): GeoRestrictionSettings = ApplicationBase.instance.resources.run {
        // An empty international-version link resource yields null, meaning no link.
        GeoRestrictionSettings(
            title = getString(R.string.geo_restriction_title),
            subtitle = getString(R.string.geo_restriction_subtitle),
            allowVipAccess = getBoolean(R.bool.geo_restriction_allow_vip_access),
            useFeedback = getBoolean(R.bool.geo_restriction_use_feedback),
            internationalVersionLink = getString(R.string.geo_restriction_international_version_link).takeIf { it.isNotEmpty() }
        )
    }
}
