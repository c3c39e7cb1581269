package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName

/** A stream's "analytics_v2": where and how the player reports what is watched. */
class PlayerAnalyticsDto(
    val url: String?,
    @SerializedName("application_id")
    val applicationId: String?,
    @SerializedName("interval")
    val intervalSec: Int,
    @SerializedName("user_type")
    val userType: String?,
    @SerializedName("user_id")
    val userId: String?,
    @SerializedName("watch_session_id")
    val watchSessionId: String?,
    @SerializedName("resource_uid")
    val resourceUid: String?,
    @SerializedName("resource_type")
    val resourceType: String?
)
