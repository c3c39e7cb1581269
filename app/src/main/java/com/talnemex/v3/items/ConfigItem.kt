package com.talnemex.v3.items

import com.talnemex.v3.dto.configs.ConfigDto

/** The app's configuration from the server, with absent values as empty strings. */
class ConfigItem(dto: ConfigDto) {
    val eulaPath: String = dto.eula_path.orEmpty()
    val privacyPath: String = dto.privacy_path.orEmpty()
    val fixline_path: String = dto.fixline_path.orEmpty()
    val feedbackUrlTemplate: String = dto.feedback_url_template.orEmpty()
    val ntpServer: String? = dto.ntp_server?.takeIf { it.isNotEmpty() }
}
