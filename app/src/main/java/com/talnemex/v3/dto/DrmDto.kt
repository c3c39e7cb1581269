package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName

/** A stream's "drm": the protection type and its licence server. */
class DrmDto(
    val type: String?,
    @SerializedName("license_server")
    val licenseServer: String?
)
