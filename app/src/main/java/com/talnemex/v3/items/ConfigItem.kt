package com.talnemex.v3.items

import com.talnemex.v3.dto.configs.ConfigDto

/** The app's configuration from the server, with absent values as empty strings. */
class ConfigItem(dto: ConfigDto) {
    val eulaPath: String = dto.eula_path.orEmpty()
    val privacyPath: String = dto.privacy_path.orEmpty()
    val fixline_path: String = dto.fixline_path.orEmpty()
    val apkDownloadUrlTemplate: String = dto.apk_download_url_template.orEmpty()
    val mainSiteBaseUrl: String = dto.main_site_url.orEmpty()
    val feedbackUrlTemplate: String = dto.feedback_url_template.orEmpty()
    val ntpServer: String? = dto.ntp_server?.takeIf { it.isNotEmpty() }
    /** How many days the TV guide shows after today and before it; 0 if not given. */
    val epgPageDaysForward: Int = dto.epg_page_days_forward?.toIntOrNull() ?: 0
    val epgPageDaysBackward: Int = dto.epg_page_days_backward?.toIntOrNull() ?: 0
}
