/*
 * Collects the literal strings that the API request code writes into HTTP headers, protocol
 * settings and request parameters. It also holds a lookup from content paid types to the labels
 * sent for them, and a setter that adds the user's A/B bucket to a request builder. Other code in
 * the package reads these constants while building requests. The setter runs each time it is
 * applied to a builder, so its value is read then rather than when the class loads.
 */
package ru.valvonex.mapi;

import android.text.TextUtils;
import android.util.SparseArray;

import ru.valvonex.model.api.RequestBuilder;
import ru.valvonex.models.content.ContentPaidType;

/**
 * Holds header names, protocol labels and request parameter names shared by the API request code.
 * The strings are sent as they are, so changing a value changes what the server receives. Members
 * without public are visible only inside ru.valvonex.mapi.
 */
public final class ParamNames {

    /**
     * Константы для установки http заголовков
     */
    public static final String CONTENT_TYPE = "Content-Type";
    static final String CONTENT_LANGUAGE = "Content-Language";
    public static final String ACCEPT_ENCODING = "Accept-Encoding";
    public static final String USER_AGENT = "User-Agent";
    static final String CONNECTION = "Connection";
    public static final String REFERER = "Referer";

    /**
     * Константы для указания протоколов
     */
    static final String SUBJECT_IVI = "Ivi";
    static final String PROTOCOL_SSL = "SSL";

    /**
     * Константы для формирования параметров запроса
     */
    static final String OBJECT_ID = "object_id";
    static final String RIGHTSESSION = "rightsession";
    static final String SESSION = "session";
    static final String DEVICE_ID = "device_id";
    static final String UID = "uid";
    static final String MASTER_UID = "master_uid";
    static final String SIGN = "sign";
    static final String COUNT = "count";
    static final String SUBSITE_ID = "subsite_id";
    static final String TO = "to";
    static final String KIND = "kind";
    static final String FROM = "from";
    static final String LIMIT = "limit";
    static final String PERIOD = "period";
    static final String NAME = "name";
    static final String STATE = "state";
    static final String ID = "id";
    static final String HRU = "hru";
    static final String BODY = "body";
    static final String FAKE = "fake";
    static final String TYPE = "type";
    static final String VALUE = "value";
    static final String WIDTH = "width";
    static final String SITE_SECTION = "site_section";
    static final String PS_ACCOUNT = "ps_account";
    static final String TOKEN1 = "token1";
    static final String TOKEN2 = "token2";
    static final String XORED = "xored";
    static final String CATEGORY = "category";
    static final String GENRE = "genre";
    static final String TOP = "top";
    static final String SORT = "sort";
    static final String QUERY = "query";
    static final String ALREADY_BOUGHT = "with_already_bought";
    static final String MARK_AS_PURCHASED = "mark_as_purchased";
    static final String WITH_LONG_SUBSCRIPTIONS = "with_long_subscriptions";
    static final String WITH_CHANGE_CARD = "with_change_card";
    static final String WITH_SUBSCRIPTION_RENEWALS = "with_subscription_renewals";
    static final String RANDOMIZE = "randomize";
    static final String SEED = "seed";
    static final String TZ = "tz";
    static final String EMAIL = "email";
    static final String PASSWORD = "password";
    static final String SUBSCRIBE = "subscribe";
    static final String CODE = "code";
    static final String KEY = "key";
    static final String CONTENT_ID = "content_id";
    static final String COLLECTION = "collection";
    static final String DEVICE = "device";
    static final String CLIENT_TIME = "client_time";
    static final String APP_VERSION = "app_version";
    static final String LOCALIZATION_ID = "localization";
    static final String LOG = "log";
    static final String PARTNER_ID = "partner_id";
    static final String COMPILATION_ID = "compilation_id";
    static final String SLIDE = "slide";
    static final String PS_KEY = "ps_key";
    static final String META_GENRE = "meta_genre";
    static final String COLLISIONS = "collisions";
    static final String CONT_GENRE = "cont_genre";
    static final String CONT_CATEGORY = "cont_category";
    static final String INAPP_SIGNED_KEY_MOVIE = "movie";
    static final String PS_EXTRA_ANDROID_INAPP_SIGNED_KEY = "ps_extra_android_inapp_signed_key";
    static final String PS_EXTRA_ANDROID_INAPP_SIGNED_DATA = "ps_extra_android_inapp_signed_data";
    static final String PS_EXTRA_ANDROID_INAPP_SIGNATURE = "ps_extra_android_inapp_signature";
    static final String SEASON = "season";
    static final String USER_POPUP = "user_popup";
    static final String SCENARIO = "scenario";
    static final String COUNTRY = "country";
    static final String COUNTRY_EXCLUDE = "country_exclude";
    static final String ALL_EXCEPT_BOUGHT = "all_except_bought";
    static final String SHOW_INACTIVE = "show_inactive";
    static final String SHOW_OVERDUE_RENEWABLES = "show_overdue_renewables";
    static final String HAS_TRAILER = "has_trailer";
    /**
     * The Java name and the key sent differ here, as for EXTEND_LOCALIZATION and CHANNELS, so
     * match request logs against the string value, not the constant name.
     */
    static final String ALLOW_SUBTITLES = "has_subtitles";
    /**
     * The leading underscore is needed because a Java identifier cannot start with a digit, while
     * the key sent still begins with 3.
     */
    static final String _3D_AVAILABLE = "3d_available";
    static final String _5_1_AVAILABLE = "has_5_1";
    static final String IVI_AVAILABLE = "ivi_available";
    static final String HD_AVAILABLE = "hd_available";
    static final String UHD_AVAILABLE = "uhd_available";
    static final String HDR10_AVAILABLE = "hdr10_available";
    static final String ALLOW_DOWNLOAD = "allow_download";
    static final String PURCHASABLE = "purchasable";
    static final String YEAR_FROM = "year_from";
    static final String YEAR_TO = "year_to";
    static final String RATE = "rate";
    static final String FIELDS = "fields";
    static final String VERIMATRIX = "verimatrix";
    static final String FROM_BLOCK = "from_block";
    static final String DEVICE_MODEL = "model";
    static final String PARAM_DEVICE_PLATFORM = "platform";
    static final String DEVICE_VENDOR = "vendor";
    static final String DELIVERY_CATEGORY_ID = "delivery_category_id";
    static final String EXTEND_LOCALIZATION = "has_localization";
    static final String BACK = "back";
    static final String FORWARD = "forward";
    static final String PASSWORD_REPEAT = "password_repeat";
    static final String CHANNELS = "tvchannel";
    static final String UHD_CHANNELS = "uhd";
    static final String PUSH_TOKEN = "push_token";
    static final String AGREED_MTS_TV_CHANNELS = "agreed_mts_tvchannels";
    static final String ACCESS_TOKEN = "access_token";
    /**
     * FAQ_ACCESS_TOKEN and FAQ_LIMIT repeat the values of ACCESS_TOKEN and LIMIT, so FAQ requests
     * send the same keys. Changing one constant of a pair does not change the other.
     */
    static final String FAQ_ACCESS_TOKEN = "access_token";
    static final String FAQ_LIMIT = "limit";
    static final String VERIMATRIX_ID = "verimatrix_id";
    /**
     * Sent in camelCase exactly as written, like orderId below, unlike the snake_case keys around
     * them.
     */
    static final String CAMPAIGN_ID = "campaignId";
    static final String USER_AB_BUCKET = "user_ab_bucket";
    static final String GENDER = "gender";
    static final String BIRTHDAY = "birthday";
    static final String ACCESS_TOKEN_SECRET = "access_token_secret";
    static final String PHONE = "phone";
    static final String FIRSTNAME = "firstname";
    static final String LASTNAME = "lastname";
    static final String VALID_THRU = "valid_thru";
    static final String ORDER_ID = "orderId";
    static final String CPA_ID = "cpa_id";
    static final String SUBJECT = "subject";
    static final String LANG = "lang";
    static final String MESSAGE_CATEGORY_ID = "message_category_id";
    static final String NICK = "nick";
    static final String AGE = "age";
    static final String AGREED_GDPR = "agreed_gdpr";
    static final String WITH_PREORDERABLE = "withpreorderable";
    /**
     * Holds the same key as ID, so both constants produce an id parameter.
     */
    static final String WIDGET_ID = "id";
    static final String CRITERION_ID = "criterion_id";
    static final String SET_PASSWORD = "set_password";
    static final String FROM_TIME = "from_time";
    static final String TO_TIME = "to_time";
    static final String SHOW_UNAVAILABLE = "showunavailable";
    static final String GENRE_OPERATOR = "genre_operator";
    /**
     * Carries the same key, sign, as SIGN, so either constant writes the same parameter name.
     */
    static final String SING = "sign";
    static final String SYNC = "sync";
    static final String MOBILE_STORE_CURRENCY_CODE = "mobile_store_currency_code";
    static final String SCENARIO_ID = "scenario_id";
    /**
     * Holds the same value as SHOW_UNAVAILABLE, so editing one string leaves code that uses the
     * other sending the old key.
     */
    static final String SHOW_UNAVAIBLE = "showunavailable";
    static final String EXCLUDE_PAID_TYPE = "exclude_paid_type";
    static final String OBJECT_TYPE = "object_type";
    static final String SIZE = "size";
    static final String FAVOURITE_TYPE = "favourite_type";
    static final String POLL_ID = "poll_id";
    static final String EXPECTED_TYPE = "expected_type";
    /**
     * Equal to SUBSCRIBE, so both constants yield the string subscribe.
     */
    static final String FAVOURITE_TYPE_SUBSCRIBE = "subscribe";
    static final String FAVOURITE_TYPE_QUEUE = "queue";
    static final String PAID_TYPE = "paid_type";
    static final String SHOW_FILTERS = "show_filters";
    /**
     * Maps the ordinal of each of AVOD, SVOD, TVOD and EST to the label sent for it; for example,
     * get(ContentPaidType.TVOD.ordinal()) returns TVOD. The double-brace form declares an
     * anonymous SparseArray subclass whose instance initializer runs the four puts once, when this
     * class is initialised. Because the keys come from ordinal() at that moment, reordering the
     * enum keeps lookups consistent. Any ContentPaidType constant other than these four has no
     * entry, and get returns null for it.
     */
    static final SparseArray<String> PARAMS_PAID_TYPE = new SparseArray<String>() {{
        put(ContentPaidType.AVOD.ordinal(), "AVOD");
        put(ContentPaidType.SVOD.ordinal(), "SVOD");
        put(ContentPaidType.TVOD.ordinal(), "TVOD");
        put(ContentPaidType.EST.ordinal(), "EST");
    }};
    static final String SHOW_ADV = "show_adv";

    /**
     * Reads the bucket from AbTestsManager each time the setter is applied, so a bucket assigned
     * after class loading is still picked up. TextUtils.isEmpty treats null and an empty string
     * alike, so in either case the request carries no user_ab_bucket parameter at all rather than
     * an empty one.
     */
    static final RequestBuilder.RequestParamSetter USER_AB_BUCKET_SETTER = builder -> {
        final String userAbBucket = AbTestsManager.getInstance().getUserAbBucket();
        if (!TextUtils.isEmpty(userAbBucket)) {
            builder.putParam(ParamNames.USER_AB_BUCKET, userAbBucket);
        }
    };
}
