package com.talnemex.utils

import com.talnemex.lib.R
import com.talnemex.v3.items.ConfigItem

/**
 * Builds the sentences with links that sign-up shows. An app flavour may install its own variant
 * with [useInstance].
 */
open class SentenceWithLinksFactory {

    /** The sign-up message about fixline registration; none by default. */
    open fun createSignUpFixlineRegistrationMessage(config: ConfigItem): SentenceWithLinks? = null

    /** The licence sentence of sign-up, linking the user agreement and the privacy policy. */
    open fun createSignUpLicenseSentence(config: ConfigItem): SentenceWithLinks =
        SentenceWithLinks.Builder(R.string.license_links_sign_up_v3)
            .addLink(R.string.license_links_in_sentence_user_agreement, config.eulaPath)
            .addLink(R.string.license_links_in_sentence_privacy_policy, config.privacyPath)
            .build()

    companion object {
        @JvmStatic
        var instance: SentenceWithLinksFactory = SentenceWithLinksFactory()
            private set

        @JvmStatic
        fun useInstance(factory: SentenceWithLinksFactory) {
            instance = factory
        }
    }
}
