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
    val adsDisableProductId: String = dto.ads_disable_product_id.orEmpty()
    val adsPath: String = dto.ads_path.orEmpty()
    /** How long the ad view may stay preparing before its ad counts as done; none if not given. */
    val adViewPreparingTimeout: Long? = dto.ad_view_preparing_timeout_ms?.toLongOrNull()
    val adVastResolvingTimeoutMs: Long = dto.ad_vast_resolving_timeout_ms?.toLongOrNull() ?: 0
    val adContentLocalCdn: Boolean = dto.ad_content_local_cdn == "true"
    /** The web ad player's page; empty if not given. */
    val adPlayerUrl: String = dto.ad_player_url.orEmpty()
    /** The player analytics account; none if not given. */
    val analyticsClientConfig: String? = dto.npaw_account_code?.takeIf { it.isNotBlank() }
}
