package com.talnemex.features.geoRestriction

/** What the geo-restriction screen says and offers. */
class GeoRestrictionSettings(
    val title: String,
    val subtitle: String,
    val allowVipAccess: Boolean,
    val useFeedback: Boolean,
    val internationalVersionLink: String?
)
