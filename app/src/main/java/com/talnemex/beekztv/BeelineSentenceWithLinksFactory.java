/*
 * Supplies the app's own texts for two sign-up messages by overriding SentenceWithLinksFactory.
 * Each method starts a SentenceWithLinks.Builder from a string resource, attaches links whose
 * target paths come from the given ConfigItem, and builds the result.
 */
package com.talnemex.beekztv;

import androidx.annotation.NonNull;

import com.talnemex.utils.SentenceWithLinks;
import com.talnemex.utils.SentenceWithLinksFactory;
import com.talnemex.v3.items.ConfigItem;

public class BeelineSentenceWithLinksFactory extends SentenceWithLinksFactory {

    @Override
    public SentenceWithLinks createSignUpFixlineRegistrationMessage(@NonNull ConfigItem config) {
        return new SentenceWithLinks.Builder(R.string.fixline_info_sign_up)
                .addLink(R.string.fixline_info_sign_up_in_sentence_link, config.getFixline_path())
                .build();
    }

    @Override
    public SentenceWithLinks createSignUpLicenseSentence(@NonNull ConfigItem config) {
        // The license sentence carries three links in this order: user agreement, privacy policy
        // and the fixline path. The registration message above carries only the fixline link.
        return new SentenceWithLinks.Builder(R.string.license_links_sign_up_v3_with_fixline)
                .addLink(R.string.license_links_in_sentence_user_agreement, config.getEulaPath())
                .addLink(R.string.license_links_in_sentence_privacy_policy, config.getPrivacyPath())
                .addLink(R.string.fixline_info_sign_up_in_sentence_link, config.getFixline_path())
                .build();
    }
}
