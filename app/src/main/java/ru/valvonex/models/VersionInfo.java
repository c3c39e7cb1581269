/*
 * Holds the app configuration that a server response carries, filled in place by read() from a
 * JsonableReader whose data has a "capabilities" object, a "parameters" object and some top-level
 * keys. read() sets the capability flags first, then the parameters, then the top-level values. It
 * then derives the shared PlayerSettings instance from DeviceSettings, the media-player flags and
 * a local preference, so that step must stay after the flags it reads. Campaigns pass through
 * readAdvCampaign into AllAdvCampaigns, and getAdvCampaign picks one lazily and caches it in the
 * AdvCampaign field.
 */
package ru.valvonex.models;

import android.os.Build;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.mapping.CustomJsonable;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.JsonableReader;
import ru.valvonex.mapping.JsonableWriter;
import ru.valvonex.models.adv.AdvCampaign;
import ru.valvonex.models.adv.AdvTimeoutParams;
import ru.valvonex.models.player.settings.PlayerSettings;
import ru.valvonex.processor.Value;
import ru.valvonex.tools.PreferencesManager;
import ru.valvonex.utils.ArrayUtils;

/**
 * Instances are mutable: read() and getAdvCampaign assign the public fields directly. An instance
 * read twice keeps a field's earlier value for any key that the later response omits, unless the
 * branch handling that group resets it.
 */
public final class VersionInfo extends BaseValue implements Serializable, CustomJsonable {
    /**
     * Used for startscreen_promo_period both when the whole "parameters" object is missing and
     * when only this key is missing or null.
     */
    private static final int DEFAULT_STARTSCREEN_PROMO_PERIOD = -1;
    private static final String CAPABILITIES = "capabilities";
    private static final String PARAMETERS = "parameters";
    private static final String CAMPAIGNS = "campaigns";
    private static final String CRITICAL_UPDATE = "critical_update";
    private static final boolean DEFAULT_CRITICAL_UPDATE = false;
    private static final String FAILED_VERSION = "failed_version";
    private static final boolean DEFAULT_FAILED_VERSION = false;
    private static final String ENABLE_MRAID = "enable_mraid";
    private static final String ENABLE_VIGO = "enable_vigo";
    private static final String ALLOW_SMS_REGISTRATION = "allow_sms_registration";
    private static final String DISABLED_REBILLING = "disabled_rebilling";
    private static final String FZ_SHOW_PAYMENT_STATEMENT = "fz_show_payment_statement_button";
    private static final String FZ_SHOW_PAYMENT_CREDENTIALS_FORM = "fz_show_payment_credentials_form";
    private static final String CONNECTSDK_DISABLED = "connectsdk_disabled";
    private static final String CHROMECAST_DISABLED = "chromecast_disabled";
    private static final String TV_CHANNELS_ENABLED = "tvchannels_enabled";
    /**
     * The JSON key and the constant name differ: show_new_year_decoration is filled from the
     * "enable_easter_egg" entry of "capabilities".
     */
    private static final String SHOW_NEW_YEAR_DECORATION = "enable_easter_egg";
    private static final String IS_GDPR = "is_gdpr";
    private static final String PROFILE_WATCHING_DISABLED = "profile_watching_disabled";
    private static final String SHOW_ADV_REFUSING_BUTTON = "show_adv_refusing_button";
    private static final boolean DEFAULT_SHOW_ADV_REFUSING_BUTTON = false;
    private static final String ALLOW_GOOGLE_PLUS = "allow_google_plus";
    private static final String VERSION = "version";
    private static final String DESCRIPTION = "description";
    private static final String SUBSITE_ID = "subsite_id";
    private static final String LAST_VERSION_ID = "last_version_id";
    /**
     * Public so callers can tell an unset lifetime apart from a real one; read() stores it in
     * cookie_lifetime and hit_lifetime whenever the value is not supplied.
     */
    public static final int LIFETIME_NOT_INITIALIZED = -1;
    private static final String COOKIE_LIFETIME = "cookie_lifetime";
    private static final String HIT_LIFETIME = "hit_lifetime";
    private static final String STARTSCREEN_PROMO_PERIOD = "startscreen_promo_period";
    private static final String GA_ID = "ga_id";
    private static final String ABTEST_EXOPLAYER_FOR_MP4 = "abtest_exoplayer_for_mp4";
    private static final String DEFAULT_GA = "";
    private static final String AUTHORIZE_ON_ENTRY = "authorize_on_entry";
    private static final boolean DEFAULT_AUTHORIZE_ON_ENTRY = false;
    private static final String AUTH_MOTIVATION_PERIOD = "start_auth_motivation_period";
    private static final int DEFAULT_AUTH_MOTIVATION_PERIOD = -1;
    private static final String PAYWALL = "paywall";
    private static final String USERECHO_TOKEN = "userecho_token";
    private static final String DEFAULT_USERECHO_TOKEN = "USERECHO_TOKEN_PLACEHOLDER";
    private static final String ENDSCREEN_VARIANT = "endscreen_variant";
    private static final String SERIES_ENDSCREEN_VARIANT = "series_endscreen_variant";
    private static final String ENDSCREEN_RATING_TIMER = "endscreen_rating_timer";
    private static final String ENDSCREEN_NEXTVIDEO_TIMER = "endscreen_nextvideo_timer";
    private static final String CONFIRM_EMAIL_TRIAL = "confirm_email_trial";
    private static final boolean DEFAULT_CONFIRM_EMAIL_TRIAL = false;
    /**
     * Stored in last_version_id when the key is absent or null, and also when its text does not
     * parse as an int.
     */
    private static final int APP_VERSION_UNDEFINED = -1;
    private static final String DEFAULT_MEDIAPLAYER = "default_mediaplayer";
    private static final String DISABLE_FAKE_BUFS_FILTER = "disable_fake_bufs_filter";
    private static final String PLAYER_LOG_LEVEL = "player_log_level";
    private static final String EXTENDED_LOGGING_USERS = "extended_logging_users";
    private static final boolean DEFAULT_EXTENDED_LOGGING = false;
    private static final String EXCLUDED_CAST_RECEIVERS = "excluded_cast_receivers";
    private static final String TURN_OFF_CARDS_ON_VERSION = "turn_off_cards_on_version";
    private static final String ADV_COUNT_IN_BLOCK = "adv_count_in_block";
    private static final String PASSWORD_RULES = "password_rules";
    private static final String SHOW_LOGIN_BY_CODE = "show_login_by_code";
    private static final String USE_CONTENT_ONBOARDING = "use_content_onboarding";
    private static final String START_GUIDE_FIRST_FRAME = "start_guide_first_frame";
    private static final String START_GUIDE_CONTENT_ID = "start_guide_content_id";
    private static final String TRIAL_FOR_MASTERCARD_CERTIFICATE_KEY = "trial_for_mastercard_certificate_key";
    private static final String DAY_COUNT_FOR_MASTERCARD = "day_count_for_mastercard";
    private static final String TRIAL_FOR_BUYERS_CERTIFICATE_KEY = "trial_for_buyers_certificate_key";
    private static final String DAY_COUNT_FOR_TRIAL_FOR_BUYERS = "day_count_for_trial_for_buyers";
    private static final String TRIAL_AVAILABILITY_PERIOD = "trial_availability_period";
    private static final String CONTENT_FORMATS = "content_formats";
    /**
     * JSON keys are case-sensitive, so the server must send exactly "GooglePlay_billing_rules" for
     * google_play_billing_rules to be filled.
     */
    private static final String GOOGLE_PLAY_BILLING_RULES = "GooglePlay_billing_rules";
    private static final boolean DEFAULT_USE_CONTENT_ONBOARDING = false;
    private static final boolean DEFAULT_ENABLE_MRAID = false;
    public static final boolean DEFAULT_ENABLE_VIGO = false;
    /**
     * Shared fallback for both endscreen_variant and series_endscreen_variant.
     */
    private static final int DEFAULT_STARTSCREEN_ENDSCREEN_VARIANT = 3;
    private static final int DEFAULT_ENDSCREEN_RATING_TIMER = 15;
    private static final int DEFAULT_ENDSCREEN_NEXTVIDEO_TIMER = 15;
    private static final boolean DEFAULT_DEFAULT_MEDIAPLAYER = false;
    private static final boolean DEFAULT_DISABLE_FAKE_BUFS_FILTER = false;
    private static final boolean DEFAULT_DISABLED_REBILLING = false;
    private static final boolean DEFAULT_CONNECT_SDK_DISABLED = false;
    private static final boolean DEFAULT_CHROMECAST_DISABLED = false;
    private static final boolean DEFAULT_SHOW_NEW_YEAR_DECORATION = false;
    private static final boolean DEFAULT_IS_PROFILE_WATCHING_DISABLED = false;
    private static final boolean DEFAULT_FZ_SHOW_PAYMENT_STATEMENT = false;
    private static final boolean DEFAULT_FZ_SHOW_PAYMENT_CREDENTIALS_FORM = false;
    private static final boolean DEFAULT_IS_GDPR = false;
    private static final boolean DEFAULT_PAYWALL = false;
    private static final boolean DEFAULT_ALLOW_SMS_REGISTRATION = false;
    private static final boolean DEFAULT_TV_CHANNELS_ENABLED = false;
    @Value
    public String abtest_exoplayer_for_mp4;
    @Value
    public String ga_id;
    @Value
    public String version;
    @Value
    public String description;
    @Value
    public int last_version_id;
    @Value
    public boolean critical_update;
    @Value
    public boolean failed_version;
    @Value
    public boolean enable_mraid;
    @Value
    public boolean enable_vigo;
    @Value
    public boolean show_adv_refusing_button;
    @Value
    public int cookie_lifetime;
    @Value
    public int hit_lifetime;
    @Value
    public int startscreen_promo_period;
    @Value
    public AdvTimeoutParams advTimeoutParams;
    /**
     * The field has the same name as its type, so a bare AdvCampaign in this class means the
     * field, while AdvCampaign.class and declarations still mean the type. It caches the campaign
     * that getAdvCampaign returns.
     */
    @Value
    public AdvCampaign AdvCampaign;
    @Value
    public boolean extended_logging;
    @Value
    public String userecho_token;
    @Value
    public int subsite_id;
    /**
     * Created with the object and only mutated afterwards, so read() can set its flags without a
     * null check; the same instance is reused across reads.
     */
    @Value
    public PlayerSettings PlayerSettings = new PlayerSettings();
    @Value
    public boolean authorize_on_entry;
    /**
     * A null value here makes read() treat both UHD and ExoPlayer as enabled when it fills
     * PlayerSettings.
     */
    @Value
    public DeviceSettings DeviceSettings;
    @Value
    public int start_auth_motivation_period;
    @Value
    public boolean allow_sms_registration;
    @Value
    public boolean disabled_rebilling;
    @Value
    public boolean fz_show_payment_statement_button;
    @Value
    public boolean fz_show_payment_credentials_form;
    @Value
    public boolean connectsdk_disabled;
    @Value
    public boolean chromecast_disabled;
    @Value
    public boolean show_login_by_code;
    @Value
    public boolean show_new_year_decoration;
    @Value
    public boolean use_content_onboarding;
    @Value
    public String start_guide_first_frame;
    @Value
    public int start_guide_content_id;
    @Value
    public int day_count_for_mastercard;
    @Value
    public String trial_for_mastercard_certificate_key;
    @Value
    public int day_count_for_trial_for_buyers;
    @Value
    public String trial_for_buyers_certificate_key;
    @Value
    public int trial_availability_period;
    @Value
    public boolean allow_google_plus;
    @Value
    public boolean paywall;
    @Value
    public boolean tvchannels_enabled;
    @Value
    public boolean is_gdpr;
    @Value
    public boolean profile_watching_disabled;

    @Value
    public int player_log_level;

    @Value
    public boolean default_mediaplayer;
    @Value
    public boolean disable_fake_bufs_filter;
    @Value
    public int endscreen_variant;
    @Value
    public int series_endscreen_variant;
    @Value
    public int endscreen_rating_timer;
    @Value
    public int endscreen_nextvideo_timer;
    @Value
    public boolean confirm_email_trial;
    /**
     * Entries are lower-cased in place right after parsing, so comparisons against this array need
     * lower-case input.
     */
    @Value
    public String[] excluded_cast_receivers;
    @Value
    public int adv_count_in_block;
    @Value
    public boolean turn_off_cards_on_version;
    @Value
    public PasswordRules PasswordRules;
    @Value
    public String[] google_play_billing_rules;

    /**
     * Every campaign parsed from "campaigns", in server order; getAdvCampaign scans it front to
     * back.
     */
    @Value
    public AdvCampaign[] AllAdvCampaigns;

    @Value
    public String subsite_title;

    @Override
    public void write(final JsonableWriter jw) throws JSONException {
    }

    private static boolean readIsExtendedLogging(final JsonNode json) throws IOException {
        boolean isExtendedLogging = false;
        if (json.has(EXTENDED_LOGGING_USERS) && !json.get(EXTENDED_LOGGING_USERS).isNull()){
        }
        return isExtendedLogging;
    }

    /**
     * Parses the "campaigns" array of the parameters node into AllAdvCampaigns and returns the
     * campaign getAdvCampaign picks, or null when nothing fits or parsing throws IOException.
     */
    private AdvCampaign readAdvCampaign(final JsonNode jn) {
        AdvCampaign advCampaign = null;
        try {
            final ArrayList<AdvCampaign> advCampaignList = new ArrayList<>();
            final JsonNode campaigns = jn.get(CAMPAIGNS);
            if (campaigns != null) {
                // The array node is turned back into text and split into one JSON string per
                // element; for example [{..},{..}] gives two strings, each parsed separately so
                // that a null result is dropped and not stored.
                for (final String campaign : JacksonJsoner.readStringArray(campaigns.toString())) {
                    final AdvCampaign adv = JacksonJsoner.read(campaign, AdvCampaign.class);
                    if (adv != null) advCampaignList.add(adv);
                }
            }
            // AllAdvCampaigns must be replaced before getAdvCampaign runs, because that method
            // scans this array. With no "campaigns" key, the empty list makes the array empty.
            AllAdvCampaigns = ArrayUtils.toArray(advCampaignList);
            advCampaign = getAdvCampaign();
            if (advCampaign == null) {
                advCampaign = null;
            }
        } catch (IOException e) {
            advCampaign = null;
        }
        return advCampaign;
    }

    /**
     * Returns the cached AdvCampaign field when set. Otherwise it returns the first non-null entry
     * of AllAdvCampaigns whose checkSuitable() is true, or null when the array is empty or no
     * entry qualifies.
     */
    public AdvCampaign getAdvCampaign() {
        final AdvCampaign advCampaign;
        if (AdvCampaign != null) {
            advCampaign = AdvCampaign;
        } else if (!ArrayUtils.isEmpty(AllAdvCampaigns)) {
            AdvCampaign suitableAdv = null;
            for (final AdvCampaign advItem : AllAdvCampaigns) {
                if (advItem != null && advItem.checkSuitable()) {
                    suitableAdv = advItem;
                    break;
                }
            }
            // Caching the pick means later calls return it without rescanning, even if
            // checkSuitable() would answer differently then; a null result is not cached, so the
            // next call scans again.
            if (suitableAdv != null) AdvCampaign = suitableAdv;
            advCampaign = suitableAdv;
        } else {
            advCampaign = null;
        }
        return advCampaign;
    }

    @Override
    public void read(final JsonableReader jr) throws IOException {
        // Missing or null "capabilities" resets only the flags listed here. allow_google_plus,
        // tvchannels_enabled, show_login_by_code and profile_watching_disabled keep their previous
        // values.
        if (!jr.contains(CAPABILITIES) || jr.isNull(CAPABILITIES)) {
            critical_update = DEFAULT_CRITICAL_UPDATE;
            failed_version = DEFAULT_FAILED_VERSION;
            enable_mraid = DEFAULT_ENABLE_MRAID;
            enable_vigo = DEFAULT_ENABLE_VIGO;
            show_adv_refusing_button = DEFAULT_SHOW_ADV_REFUSING_BUTTON;
            allow_sms_registration = DEFAULT_ALLOW_SMS_REGISTRATION;
            disabled_rebilling = DEFAULT_DISABLED_REBILLING;
            fz_show_payment_statement_button = DEFAULT_FZ_SHOW_PAYMENT_STATEMENT;
            fz_show_payment_credentials_form = DEFAULT_FZ_SHOW_PAYMENT_CREDENTIALS_FORM;
            connectsdk_disabled = DEFAULT_CONNECT_SDK_DISABLED;
            default_mediaplayer = DEFAULT_DEFAULT_MEDIAPLAYER;
            disable_fake_bufs_filter = DEFAULT_DISABLE_FAKE_BUFS_FILTER;
            chromecast_disabled = DEFAULT_CHROMECAST_DISABLED;
            confirm_email_trial = DEFAULT_CONFIRM_EMAIL_TRIAL;
            show_new_year_decoration = DEFAULT_SHOW_NEW_YEAR_DECORATION;
            is_gdpr = DEFAULT_IS_GDPR;
        } else {
            final JsonNode jsn = jr.getData().get(CAPABILITIES);
            // For these flags only the presence of the key counts, not its value.
            // {"critical_update": false} still gives critical_update = true, and {} gives false.
            critical_update = jsn.has(CRITICAL_UPDATE);
            failed_version = jsn.has(FAILED_VERSION);
            enable_mraid = jsn.has(ENABLE_MRAID);
            enable_vigo = jsn.has(ENABLE_VIGO);
            // Needs both the key and API level 23 (Build.VERSION_CODES.M) or higher; on older
            // devices the flag is false even when the server sends it.
            allow_google_plus = jsn.has(ALLOW_GOOGLE_PLUS) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            show_adv_refusing_button = jsn.has(SHOW_ADV_REFUSING_BUTTON);
            allow_sms_registration = jsn.has(ALLOW_SMS_REGISTRATION);
            disabled_rebilling = jsn.has(DISABLED_REBILLING);
            fz_show_payment_credentials_form = jsn.has(FZ_SHOW_PAYMENT_CREDENTIALS_FORM);
            fz_show_payment_statement_button = jsn.has(FZ_SHOW_PAYMENT_STATEMENT);
            // Reads the actual value: a missing key gives false, and the node's asBoolean with a
            // false default turns a JSON null or a non-boolean value into false.
            connectsdk_disabled = jsn.get(CONNECTSDK_DISABLED) != null && jsn.get(CONNECTSDK_DISABLED).asBoolean(DEFAULT_CONNECT_SDK_DISABLED);
            // From here on, the JsonNode read overloads return the key's value, falling back to
            // the given default when the key is absent or null.
            default_mediaplayer = read(jsn, DEFAULT_MEDIAPLAYER, DEFAULT_DEFAULT_MEDIAPLAYER);
            disable_fake_bufs_filter = read(jsn, DISABLE_FAKE_BUFS_FILTER, DEFAULT_DISABLE_FAKE_BUFS_FILTER);
            chromecast_disabled = read(jsn, CHROMECAST_DISABLED, DEFAULT_CHROMECAST_DISABLED);
            confirm_email_trial = read(jsn, CONFIRM_EMAIL_TRIAL, DEFAULT_CONFIRM_EMAIL_TRIAL);
            tvchannels_enabled = read(jsn, TV_CHANNELS_ENABLED, DEFAULT_TV_CHANNELS_ENABLED);
            show_login_by_code = jsn.has(SHOW_LOGIN_BY_CODE);
            show_new_year_decoration = read(jsn, SHOW_NEW_YEAR_DECORATION, DEFAULT_SHOW_NEW_YEAR_DECORATION);
            is_gdpr = read(jsn, IS_GDPR, DEFAULT_IS_GDPR);
            profile_watching_disabled = read(jsn, PROFILE_WATCHING_DISABLED, DEFAULT_IS_PROFILE_WATCHING_DISABLED);
        }
        // Missing or null "parameters" resets this group to defaults. userecho_token,
        // turn_off_cards_on_version, player_log_level, the start-guide and trial fields and
        // AllAdvCampaigns are not reset and keep earlier values.
        if (!jr.contains(PARAMETERS) || jr.isNull(PARAMETERS)) {
            ga_id = DEFAULT_GA;
            cookie_lifetime = LIFETIME_NOT_INITIALIZED;
            hit_lifetime = LIFETIME_NOT_INITIALIZED;
            startscreen_promo_period = DEFAULT_STARTSCREEN_PROMO_PERIOD;
            abtest_exoplayer_for_mp4 = null;
            paywall = DEFAULT_PAYWALL;
            endscreen_variant = DEFAULT_STARTSCREEN_ENDSCREEN_VARIANT;
            series_endscreen_variant = DEFAULT_STARTSCREEN_ENDSCREEN_VARIANT;
            endscreen_rating_timer = DEFAULT_ENDSCREEN_RATING_TIMER;
            endscreen_nextvideo_timer = DEFAULT_ENDSCREEN_NEXTVIDEO_TIMER;
            extended_logging = DEFAULT_EXTENDED_LOGGING;
            excluded_cast_receivers = null;
            DeviceSettings = null;
            advTimeoutParams = null;
            AdvCampaign = null;
            authorize_on_entry = DEFAULT_AUTHORIZE_ON_ENTRY;
            start_auth_motivation_period = DEFAULT_AUTH_MOTIVATION_PERIOD;
            use_content_onboarding = DEFAULT_USE_CONTENT_ONBOARDING;
            google_play_billing_rules = null;
        } else {
            // Each value in this branch is read from the "parameters" object, not from the top
            // level of the response.
            final JsonNode jsn = jr.getData().get(PARAMETERS);
            ga_id = read(jsn, GA_ID, DEFAULT_GA);
            cookie_lifetime = read(jsn, COOKIE_LIFETIME, LIFETIME_NOT_INITIALIZED);
            hit_lifetime = read(jsn, HIT_LIFETIME, LIFETIME_NOT_INITIALIZED);
            startscreen_promo_period = read(jsn, STARTSCREEN_PROMO_PERIOD, DEFAULT_STARTSCREEN_PROMO_PERIOD);
            // A missing value stays null rather than empty, so callers must null-check it.
            abtest_exoplayer_for_mp4 = read(jsn, ABTEST_EXOPLAYER_FOR_MP4, null);
            paywall = read(jsn, PAYWALL, DEFAULT_PAYWALL);
            // Unlike most values here, this default is used only when "parameters" exists but
            // lacks the key. With no "parameters" at all, the field is left unchanged.
            userecho_token = read(jsn, USERECHO_TOKEN, DEFAULT_USERECHO_TOKEN);
            endscreen_variant = read(jsn, ENDSCREEN_VARIANT, DEFAULT_STARTSCREEN_ENDSCREEN_VARIANT);
            series_endscreen_variant = read(jsn, SERIES_ENDSCREEN_VARIANT, DEFAULT_STARTSCREEN_ENDSCREEN_VARIANT);
            endscreen_rating_timer = read(jsn, ENDSCREEN_RATING_TIMER, DEFAULT_ENDSCREEN_RATING_TIMER);
            endscreen_nextvideo_timer = read(jsn, ENDSCREEN_NEXTVIDEO_TIMER, DEFAULT_ENDSCREEN_NEXTVIDEO_TIMER);
            turn_off_cards_on_version = read(jsn, TURN_OFF_CARDS_ON_VERSION, false);
            extended_logging = readIsExtendedLogging(jsn);
            player_log_level = read(jsn, PLAYER_LOG_LEVEL, 0);

            // When the key is absent, the array from an earlier read is left in place, and the
            // lower-casing loop below runs on it again.
            if (jsn.has(EXCLUDED_CAST_RECEIVERS)) {
                excluded_cast_receivers = JacksonJsoner.readStringArray(jsn.get(EXCLUDED_CAST_RECEIVERS).toString());
            }

            if (!ArrayUtils.isEmpty(excluded_cast_receivers)) {

                // Each non-empty entry is lower-cased with the default locale; for example
                // ["Chromecast", "", null] becomes ["chromecast", "", null].
                for (int i = 0; i < excluded_cast_receivers.length; i++) {
                    if (!TextUtils.isEmpty(excluded_cast_receivers[i])) {
                        excluded_cast_receivers[i] = excluded_cast_receivers[i].toLowerCase();
                    }
                }
            }
            DeviceSettings = readDeviceSettings(jsn);
            // The whole "parameters" object is handed to Jackson, so AdvTimeoutParams picks its
            // own keys out of it.
            advTimeoutParams = JacksonJsoner.read(jsn.toString(), AdvTimeoutParams.class);
            // readAdvCampaign goes through getAdvCampaign, which returns the AdvCampaign field as
            // is when it is already non-null. A campaign from an earlier read therefore stays in
            // place, and a fresh pick from the new list happens only while the field is null.
            AdvCampaign = readAdvCampaign(jsn);
            authorize_on_entry = read(jsn, AUTHORIZE_ON_ENTRY, DEFAULT_AUTHORIZE_ON_ENTRY);
            start_auth_motivation_period = read(jsn, AUTH_MOTIVATION_PERIOD, DEFAULT_AUTH_MOTIVATION_PERIOD);
            start_guide_first_frame = read(jsn, START_GUIDE_FIRST_FRAME, null);
            start_guide_content_id = read(jsn, START_GUIDE_CONTENT_ID, 0);
            // Same pattern as connectsdk_disabled: the key must exist and its value must read as
            // true.
            use_content_onboarding = jsn.has(USE_CONTENT_ONBOARDING) && jsn.get(USE_CONTENT_ONBOARDING).asBoolean(DEFAULT_USE_CONTENT_ONBOARDING);
            trial_for_mastercard_certificate_key = read(jsn, TRIAL_FOR_MASTERCARD_CERTIFICATE_KEY, null);
            day_count_for_mastercard = read(jsn, DAY_COUNT_FOR_MASTERCARD, 0);
            trial_for_buyers_certificate_key = read(jsn, TRIAL_FOR_BUYERS_CERTIFICATE_KEY, null);
            day_count_for_trial_for_buyers = read(jsn, DAY_COUNT_FOR_TRIAL_FOR_BUYERS, 0);
            trial_availability_period = read(jsn, TRIAL_AVAILABILITY_PERIOD, 0);
            // Stays null, or keeps an earlier value, when the key is missing.
            if (jsn.has(GOOGLE_PLAY_BILLING_RULES)) {
                google_play_billing_rules = JacksonJsoner.readStringArray(jsn.get(GOOGLE_PLAY_BILLING_RULES).toString());
            }
        }

        // These keys sit at the top level of the response, outside "capabilities" and
        // "parameters".
        version = jr.readString(VERSION, null);
        description = jr.readString(DESCRIPTION, null);

        // A missing subsite_id becomes -1, and a missing adv_count_in_block becomes 0.
        subsite_id = jr.readInt(SUBSITE_ID, -1);
        adv_count_in_block = jr.readInt(ADV_COUNT_IN_BLOCK, 0);

        if (!jr.contains(LAST_VERSION_ID) || jr.isNull(LAST_VERSION_ID)) {
            last_version_id = APP_VERSION_UNDEFINED;
        } else {
            // The value arrives as text and is parsed here, so "1234" becomes 1234, while "12a" or
            // a null string makes Integer.parseInt throw and leaves APP_VERSION_UNDEFINED.
            final String strLastVersionId = jr.readString(LAST_VERSION_ID);
            int lastVersionId = APP_VERSION_UNDEFINED;
            try {
                lastVersionId = Integer.parseInt(strLastVersionId);
            } catch (Exception ignored) {
            }
            last_version_id = lastVersionId;
        }

        // Must run after DeviceSettings and default_mediaplayer are set above. Without
        // DeviceSettings, UHD and ExoPlayer both count as enabled; with it, ExoPlayer also needs a
        // non-null exoPlayerSettings whose enabled flag is true.
        PlayerSettings.IsUhdEnabled = DeviceSettings == null || DeviceSettings.uhdEnabled;
        PlayerSettings.IsExoplayerEnabled = DeviceSettings == null || (DeviceSettings.exoPlayerSettings != null && DeviceSettings.exoPlayerSettings.enabled);
        PlayerSettings.IsDefaultMediaplayer = default_mediaplayer;
        PlayerSettings.DisableFakeBufsFilter = disable_fake_bufs_filter;
        // Tunneling comes from the local preference (default false), not from the server response,
        // so it is read again on every call.
        final boolean isExoPlayerTunnelingVideoPlayback = PreferencesManager.getInst().get("pref_exo_player_tunneling_video_playback", false);
        PlayerSettings.ApplyTunneling = isExoPlayerTunnelingVideoPlayback;
        // When "content_formats" is missing or null, setEnabledFormats is not called and
        // PlayerSettings keeps the formats it had before.
        if (jr.contains(CONTENT_FORMATS) && !jr.isNull(CONTENT_FORMATS)) {
            PlayerSettings.setEnabledFormats(jr.readStringArray(CONTENT_FORMATS));
        }
        // Unlike most optional objects, PasswordRules is cleared to null whenever the key is
        // missing or null.
        if (jr.contains(PASSWORD_RULES) && !jr.isNull(PASSWORD_RULES)) {
            final JsonNode jn = jr.getData().get(PASSWORD_RULES);

            PasswordRules = JacksonJsoner.read(jn.toString(), PasswordRules.class);
        } else {
            PasswordRules = null;
        }
    }

    private DeviceSettings readDeviceSettings(final JsonNode jn) throws IOException {
        return null;
    }

    /**
     * org.json overload: returns the key's boolean when present and non-null, else the default.
     * getBoolean throws JSONException when the value is neither a boolean nor the text "true" or
     * "false".
     */
    private boolean read(final JSONObject jo, final String condition, final boolean text) throws JSONException {
        return jo.has(condition) && !jo.isNull(condition) ? jo.getBoolean(condition) : text;
    }

    /**
     * Same pattern for int; getInt accepts numbers and numeric strings and throws JSONException
     * otherwise.
     */
    private int read(final JSONObject jo, final String condition, final int text) throws JSONException {
        return jo.has(condition) && !jo.isNull(condition) ? jo.getInt(condition) : text;
    }

    /**
     * Same pattern for String, using getString on present, non-null keys.
     */
    private String read(final JSONObject jo, final String condition, final String text) throws JSONException {
        return jo.has(condition) && !jo.isNull(condition) ? jo.getString(condition) : text;
    }

    /**
     * Jackson overload used by read(): a present, non-null node is converted with asBoolean, so no
     * exception is thrown for a value of the wrong type.
     */
    private static boolean read(final JsonNode jn, final String condition, final boolean text) {
        return jn.has(condition) && !jn.get(condition).isNull() ? jn.get(condition).asBoolean() : text;
    }

    /**
     * Returns asInt() of the node when present and non-null, else the supplied default.
     */
    private static int read(final JsonNode jn, final String condition, final int text) {
        return jn.has(condition) && !jn.get(condition).isNull() ? jn.get(condition).asInt() : text;
    }

    /**
     * Returns asText() of the node, so a number such as 42 comes back as "42".
     */
    private static String read(final JsonNode jn, final String condition, final String text) {
        return jn.has(condition) && !jn.get(condition).isNull() ? jn.get(condition).asText() : text;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final VersionInfo that = (VersionInfo) o;

        if (critical_update != that.critical_update) return false;
        if (failed_version != that.failed_version) return false;
        if (enable_mraid != that.enable_mraid) return false;
        if (enable_vigo != that.enable_vigo) return false;
        if (show_adv_refusing_button != that.show_adv_refusing_button) return false;
        if (cookie_lifetime != that.cookie_lifetime) return false;
        if (hit_lifetime != that.hit_lifetime) return false;
        if (last_version_id != that.last_version_id) return false;
        if (subsite_id != that.subsite_id) return false;
        if (startscreen_promo_period != that.startscreen_promo_period) return false;
        if (extended_logging != that.extended_logging) return false;
        if (authorize_on_entry != that.authorize_on_entry) return false;
        if (start_auth_motivation_period != that.start_auth_motivation_period) return false;
        if (allow_sms_registration != that.allow_sms_registration) return false;
        if (disabled_rebilling != that.disabled_rebilling) return false;
        if (connectsdk_disabled != that.connectsdk_disabled) return false;
        if (allow_google_plus != that.allow_google_plus) return false;
        if (paywall != that.paywall) return false;
        if (player_log_level != that.player_log_level) return false;
        if (default_mediaplayer != that.default_mediaplayer) return false;
        if (disable_fake_bufs_filter != that.disable_fake_bufs_filter) return false;
        if (endscreen_variant != that.endscreen_variant) return false;
        if (series_endscreen_variant != that.series_endscreen_variant) return false;
        if (endscreen_rating_timer != that.endscreen_rating_timer) return false;
        if (endscreen_nextvideo_timer != that.endscreen_nextvideo_timer) return false;
        if (fz_show_payment_statement_button != that.fz_show_payment_statement_button) return false;
        if (fz_show_payment_credentials_form != that.fz_show_payment_credentials_form) return false;
        // Null-aware comparison: two null values are equal, and a null against a non-null value is
        // not.
        if (ga_id != null ? !ga_id.equals(that.ga_id) : that.ga_id != null) return false;
        if (version != null ? !version.equals(that.version) : that.version != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        // Arrays.equals compares element by element, and two null arrays count as equal.
        if (!Arrays.equals(excluded_cast_receivers, that.excluded_cast_receivers))
            return false;

        if (abtest_exoplayer_for_mp4 != null ? !abtest_exoplayer_for_mp4.equals(that.abtest_exoplayer_for_mp4) : that.abtest_exoplayer_for_mp4 != null) return false;
        if (DeviceSettings != null ? !DeviceSettings.equals(that.DeviceSettings) : that.DeviceSettings != null)
            return false;
        if (advTimeoutParams != null ? !advTimeoutParams.equals(that.advTimeoutParams) : that.advTimeoutParams != null)
            return false;
        if (AdvCampaign != null ? !AdvCampaign.equals(that.AdvCampaign) : that.AdvCampaign != null)
            return false;
        if (userecho_token != null ? !userecho_token.equals(that.userecho_token) : that.userecho_token != null) return false;

        if (adv_count_in_block != that.adv_count_in_block) return false;

        if (turn_off_cards_on_version != that.turn_off_cards_on_version) return false;
        if (show_login_by_code != that.show_login_by_code) return false;
        if (show_new_year_decoration != that.show_new_year_decoration) return false;
        if (is_gdpr != that.is_gdpr) return false;


        // PlayerSettings is compared last and decides the result once every earlier field matched.
        return PlayerSettings != null ? PlayerSettings.equals(that.PlayerSettings) : that.PlayerSettings == null;
    }

    @Override
    public int hashCode() {
        int result = (critical_update ? 1 : 0);
        result = 31 * result + (failed_version ? 1 : 0);
        result = 31 * result + (enable_mraid ? 1 : 0);
        result = 31 * result + (enable_vigo ? 1 : 0);
        result = 31 * result + (show_adv_refusing_button ? 1 : 0);
        result = 31 * result + (ga_id != null ? ga_id.hashCode() : 0);
        result = 31 * result + cookie_lifetime;
        result = 31 * result + hit_lifetime;
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + last_version_id;
        result = 31 * result + subsite_id;
        result = 31 * result + startscreen_promo_period;
        result = 31 * result + (extended_logging ? 1 : 0);
        // Arrays.hashCode hashes by content, matching the Arrays.equals comparison in equals.
        result = 31 * result + Arrays.hashCode(excluded_cast_receivers);
        result = 31 * result + (abtest_exoplayer_for_mp4 != null ? abtest_exoplayer_for_mp4.hashCode() : 0);
        result = 31 * result + (authorize_on_entry ? 1 : 0);
        result = 31 * result + start_auth_motivation_period;
        result = 31 * result + (DeviceSettings != null ? DeviceSettings.hashCode() : 0);
        result = 31 * result + (advTimeoutParams != null ? advTimeoutParams.hashCode() : 0);
        result = 31 * result + (AdvCampaign != null ? AdvCampaign.hashCode() : 0);
        result = 31 * result + (allow_sms_registration ? 1 : 0);
        result = 31 * result + (disabled_rebilling ? 1 : 0);
        result = 31 * result + (connectsdk_disabled ? 1 : 0);
        result = 31 * result + (allow_google_plus ? 1 : 0);
        result = 31 * result + (paywall ? 1 : 0);
        result = 31 * result + (userecho_token != null ? userecho_token.hashCode() : 0);
        result = 31 * result + player_log_level;
        result = 31 * result + (default_mediaplayer ? 1 : 0);
        result = 31 * result + (disable_fake_bufs_filter ? 1 : 0);
        result = 31 * result + (PlayerSettings != null ? PlayerSettings.hashCode() : 0);
        result = 31 * result + endscreen_variant;
        result = 31 * result + series_endscreen_variant;
        result = 31 * result + endscreen_rating_timer;
        result = 31 * result + endscreen_nextvideo_timer;
        result = 31 * result + (fz_show_payment_statement_button ? 1 : 0);
        result = 31 * result + (fz_show_payment_credentials_form ? 1 : 0);
        result = 31 * result + (turn_off_cards_on_version ? 1 : 0);
        result = 31 * result + (show_login_by_code ? 1 : 0);
        result = 31 * result + (show_new_year_decoration ? 1 : 0);
        result = 31 * result + (is_gdpr ? 1 : 0);
        result = 31 * result + adv_count_in_block;

        return result;
    }
}
