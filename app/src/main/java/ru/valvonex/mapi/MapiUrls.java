/*
 * Holds the absolute addresses the client calls, as string constants grouped by base. Most are
 * built by appending a versioned path to BASE_API_URL, BASE_BILLING_URL or BASE_NOTIFICATIONS_URL,
 * so changing a base moves every address built from it. The rest are full literals for other
 * hosts. BuildConfig.IS_FOR_UI_TEST picks the API and notification bases once, when the class is
 * initialized.
 */
package ru.valvonex.mapi;

import ru.valvonex.utils.ClusterUrlUtils;

public class MapiUrls {
    /**
     * Unlike most entries it has no trailing slash, so any path joined to it needs its own leading
     * slash.
     */
    public static final String BASE_FAQ_URL = "https://help.vendor.example";
    /**
     * UNSUBSCRIBE_SURVEY repeats this text as its own literal instead of appending to this
     * constant, so editing this base does not move that address.
     */
    static final String BASE_SURVEY = "http://groot.vendor.example/survey/";

    /**
     * ROCKET_BASE and the two public addresses built from it use only literals, so they are
     * compile-time constants. Java copies such values into every class that reads them, so classes
     * using them must be recompiled after a change here.
     */
    static final String ROCKET_BASE = "http://rocket.vendor.example/";
    public static final String ROCKET_EVENT = ROCKET_BASE + "event/";
    public static final String ROCKET_PLAYBACK_PROBLEMS = ROCKET_BASE + "playback/problem/";
    /**
     * Ends without a trailing slash, unlike the survey addresses on the same host.
     */
    static final String GROOT_TRACK = "http://groot.vendor.example/track";
    static final String UNSUBSCRIBE_SURVEY = "http://groot.vendor.example/survey/subscription_cancel_july_18/";
    /**
     * A full literal on another host, so the UI-test switch on BASE_API_URL never redirects it.
     */
    static final String GATES_EXTERNAL_TOKEN_CONFIRM = "https://gates.vendor.example/get/mobileapi/user/external_token/confirm/v5/";
    /**
     * The initializer calls ClusterUrlUtils.getBaseApiUrl(), so this is not a compile-time
     * constant. It and every constant built from it are computed once, when MapiUrls is first
     * initialized, and read at run time. Java rejects a simple-name reference to it in an earlier
     * static initializer, so each derived constant must stay below this line. It ends with a
     * slash, which is why the suffixes below start without one.
     */
    public static final String BASE_API_URL = BuildConfig.IS_FOR_UI_TEST ? ClusterUrlUtils.getBaseApiUrl() : "https://api.vendor.example/mobileapi/";
    public static final String LOG_DEVICE_PROBLEM = BASE_API_URL + "log/device/problem/v5/";
    public static final String CATALOGUE = BASE_API_URL + "catalogue/v5/";
    static final String USER_IS_PERSONALIZABLE = BASE_API_URL + "user/is_personalizable/";
    static final String CATEGORIES = BASE_API_URL + "categories/v6/";
    static final String COUNTRIES = BASE_API_URL + "countries/v6/";
    /**
     * Ends at the version with no slash, so anything joined to it attaches straight to v5.
     */
    static final String LOCALIZATIONS = BASE_API_URL + "localizations/v5";
    /**
     * Holds the same string as COUNTRIES, so both names reach one endpoint, and editing one does
     * not change the other.
     */
    static final String COUNTRIES_WITH_PHONE_CODES = BASE_API_URL + "countries/v6/";
    static final String PROMO = BASE_API_URL + "promo/v5/";
    static final String VIDEO_AWARDS = BASE_API_URL + "video/awards/v5/";
    static final String COMPILATION_AWARDS = BASE_API_URL + "compilation/awards/v5/";
    static final String VIDEO_REVIEWS = BASE_API_URL + "video/reviews/v5/best/";
    static final String COMPILATION_REVIEWS = BASE_API_URL + "compilation/reviews/v5/best/";
    /**
     * Despite its name it lives under the video awards path. It pairs with
     * COMPILATION_AWARDS_COUNT in the same way VIDEO_AWARDS pairs with COMPILATION_AWARDS.
     */
    static final String AWARDS_COUNT = BASE_API_URL + "video/awards/v5/count/";
    static final String COMPILATION_AWARDS_COUNT = BASE_API_URL + "compilation/awards/v5/count/";
    static final String VIDEO_PERSONS = BASE_API_URL + "video/persons/v5/";
    static final String COMPILATION_PERSONS = BASE_API_URL + "compilation/persons/v5/";
    static final String VIDEO_FROM_COMPILATION = BASE_API_URL + "videofromcompilation/v5/";
    /**
     * History is read at v6, while SEND_WATCH_HISTORY and REMOVE_FROM_HISTORY use v5 of the same
     * resource. Bumping one version does not bump the others.
     */
    static final String WATCH_HISTORY = BASE_API_URL + "watchhistory/v6/";
    static final String POPULAR = BASE_API_URL + "catalogue/popular/v5/";
    static final String PERSON_CATOGUE = BASE_API_URL + "person/catalogue/v5/";
    /**
     * No trailing slash, unlike PERSON_SEARCH, which sits under the same persons path.
     */
    static final String PERSONS = BASE_API_URL + "persons/v5";
    /**
     * The version is part of each address. Reading and writing a rating use different versions, v6
     * for get and v5 for set, for both videos and compilations.
     */
    static final String RATE_VIDEO_GET = BASE_API_URL + "video/user/rate/v6/";
    static final String RATE_VIDEO_SET = BASE_API_URL + "video/user/rate/v5/";
    static final String RATE_COMPILATION_GET = BASE_API_URL + "compilation/user/rate/v6/";
    static final String RATE_COMPILATION_SET = BASE_API_URL + "compilation/user/rate/v5/";
    static final String AUTOCOMPLETE = BASE_API_URL + "autocomplete/v5/";
    static final String VIDEO_SEARCH = BASE_API_URL + "search/v5/";
    static final String SEARCH_COMMON = BASE_API_URL + "search/common/";
    static final String PERSON_SEARCH = BASE_API_URL + "persons/search/v5/";
    static final String PERSON_INFO = BASE_API_URL + "personinfo/v5/";
    static final String VIDEO_INFO = BASE_API_URL + "videoinfo/v6/";
    static final String COMPILATION_INFO = BASE_API_URL + "compilationinfo/v5/";
    static final String SEASON_INFO = BASE_API_URL + "seasoninfo/v5/";
    /**
     * The favourites list is read here. The check, add and delete entries below end in a verb with
     * no trailing slash, and each exists once for videos and once for compilations.
     */
    static final String QUEUE = BASE_API_URL + "user/favourites/v5/";
    static final String VIDEO_CHECK_FAVOURITE = BASE_API_URL + "video/favourite/v5/check";
    static final String COMPILATION_CHECK_FAVOURITE = BASE_API_URL + "compilation/favourite/v5/check";
    static final String VIDEO_ADD_TO_FAVOURITE = BASE_API_URL + "video/favourite/v5/add";
    static final String COMPILATION_ADD_TO_FAVOURITE = BASE_API_URL + "compilation/favourite/v5/add";
    static final String VIDEO_REMOVE_FROM_FAVOURITE = BASE_API_URL + "video/favourite/v5/delete";
    static final String COMPILATION_REMOVE_FROM_FAVOURITE = BASE_API_URL + "compilation/favourite/v5/delete";
    static final String SUPPORT_PHONE = BASE_API_URL + "support/phone/v5/";
    static final String REMOVE_FROM_HISTORY = BASE_API_URL + "watchhistory/v5/delete";
    static final String GET_COUNTRY = BASE_API_URL + "geocheck/country/v5/";
    static final String COMPILATION_ID_BY_HRU = BASE_API_URL + "cinema/compilation_id/by/hru/v5/";
    static final String RESET_PASSWORD = BASE_API_URL + "user/reset/password/v5";
    static final String REGISTRATION = BASE_API_URL + "user/register/v6/";
    static final String EMAIL_CONFIRMATION = BASE_API_URL + "user/confirm/email/v5/";
    static final String EMAIL_BIND_BEGIN = BASE_API_URL + "user/bind/email/begin/v5/";
    static final String EMAIL_BIND_CONFIRM = BASE_API_URL + "user/bind/email/confirm/v5/";
    static final String PHONE_BIND_BEGIN = BASE_API_URL + "user/bind/phone/begin/v5/";
    static final String PHONE_BIND_CONFIRM = BASE_API_URL + "user/bind/phone/confirm/v5/";
    static final String SAVE_PAYMENT_CREDENTIALS = BASE_API_URL + "user/change/payment_credentials/v5/";
    static final String LAST_WATCHED_ITEMS = BASE_API_URL + "unfinished/video/v5/";
    /**
     * Watch time sits at v6 for both videos and compilations, while LAST_WATCHED_ITEMS below it
     * stays at v5.
     */
    static final String VIDEO_WATCHTIME = BASE_API_URL + "video/watchtime/v6/";
    static final String COMPILATION_WATCHTIME = BASE_API_URL + "compilation/watchtime/v6/";
    static final String VIDEO_PROPERTIES = BASE_API_URL + "video/v5/properties/";
    static final String COMPILATION_PROPERTIES = BASE_API_URL + "compilation/v5/properties/";
    static final String NOTIFICATIONS_CONTROL_LIST = BASE_API_URL + "user/notification_state/list/v5/";
    static final String NOTIFICATIONS_CONTROL = BASE_API_URL + "user/notification_state/v5/";
    static final String HYDRA_ON_BOARDING = BASE_API_URL + "hydra/get/onboarding/v5/";
    /**
     * The four user-preference entries differ only in content type and in the add or delete verb
     * at the end.
     */
    static final String ON_BOARDING_ADD_COMPILATION = BASE_API_URL + "compilation/user_preference/v5/add";
    static final String ON_BOARDING_ADD_VIDEO = BASE_API_URL + "video/user_preference/v5/add";
    static final String ON_BOARDING_DELETE_COMPILATION = BASE_API_URL + "compilation/user_preference/v5/delete";
    static final String ON_BOARDING_DELETE_VIDEO = BASE_API_URL + "video/user_preference/v5/delete";
    static final String USER_VALIDATE = BASE_API_URL + "user/validate/v5/";
    static final String CONFIRM_LOGIN_CODE = BASE_API_URL + "user/auth_code/v5/";
    static final String CHECK_LOGIN_CODE = BASE_API_URL + "user/auth_code/check/v5/";
    /**
     * Landing is versioned v1 and has no trailing slash, while the widget gallery under it ends
     * with one.
     */
    static final String LANDING = BASE_API_URL + "landing/v1";
    static final String LANDING_WIDGET_GALLERY = BASE_API_URL + "landing/widget/gallery/v1/";
    static final String PAGES = BASE_API_URL + "pages/v5/";
    static final String FILTERS = BASE_API_URL + "user/filters/v6/";
    static final String FILTERS_POPULAR = BASE_API_URL + "user/filters/popular/v6/";
    static final String FILTERS_DYNAMIC = BASE_API_URL + "catalogue/available/filters/v5/";
    static final String CONTENT_COUNT = BASE_API_URL + "catalogue/counter/v5/";
    /**
     * The v1 billing prefix, built on BASE_API_URL, so billing follows the UI-test switch too.
     * BILLING_BALANCE, BILLING_CERTIFICATE_ACTIVATE2 and BILLING_CREDIT_STATUS are built from
     * BASE_API_URL with v2 instead, so they do not follow a change to this prefix.
     */
    static final String BASE_BILLING_URL = BASE_API_URL + "billing/v1/";
    static final String BILLING_BALANCE = BASE_API_URL + "billing/v2/balance";
    static final String TV_CHANNELS_CATEGORIES = BASE_API_URL + "tvchannel/categories/v6/";
    static final String TV_CHANNELS_LIST = BASE_API_URL + "tvchannels/v6/";
    static final String TV_CHANNEL_INFO = BASE_API_URL + "tvchannelinfo/v6/";
    static final String TV_CHANNEL_LINK = BASE_API_URL + "tvchannel/get/v6/";
    static final String TV_TELECASTS_LIST = BASE_API_URL + "telecasts/v6/";
    static final String TV_TELECAST_INFO = BASE_API_URL + "telecastinfo/v6/";
    /**
     * Built from BASE_BILLING_URL, so it must stay below that declaration.
     */
    static final String URL_TV_CHANNEL_PURCHASE = BASE_BILLING_URL + "purchase/tvchannel/options/";
    /**
     * A second base switched by the same flag, through getBasePullUrl() rather than
     * getBaseApiUrl(), on a pull path rather than the mobile API path.
     */
    static final String BASE_NOTIFICATIONS_URL = BuildConfig.IS_FOR_UI_TEST ? ClusterUrlUtils.getBasePullUrl() : "https://api.vendor.example/pull/";
    static final String NOTIFICATIONS_READ = BASE_NOTIFICATIONS_URL + "notifications/read/";
    static final String NOTIFICATIONS_COUNT = BASE_NOTIFICATIONS_URL + "notifications/count/";
    /**
     * The read and count addresses above are this address plus a further segment.
     */
    static final String NOTIFICATIONS = BASE_NOTIFICATIONS_URL + "notifications/";
    static final String CHECK_WHOAMI = BASE_API_URL + "geocheck/whoami/v6/";
    static final String USER_REGISTER_DEVID_V5 = BASE_API_URL + "user/register/devid/v5/";
    static final String LOGIN_BY_VERIMATRIX = BASE_API_URL + "user/login/verimatrix/v5/";
    static final String REGISTER_VERIMATRIX_CHALLENGE = BASE_API_URL + "user/register/verimatrix/challenge/v5/";
    static final String USER_INFO = BASE_API_URL + "user/info/v5/";
    static final String REFRESH_SESSION = BASE_API_URL + "user/session/refresh/v5/";
    /**
     * Holds the same string as USER_INFO, so saving and reading the user info go to one address.
     */
    static final String USER_INFO_SAVE = BASE_API_URL + "user/info/v5/";
    static final String SUPPORT = BASE_API_URL + "support/v5/";
    static final String LOGIN_GOOGLE_PLUS = BASE_API_URL + "user/login/googleplus/v5/";
    static final String LOGIN_FACEBOOK = BASE_API_URL + "user/login/facebook/v5/";
    static final String LOGIN_VKONTAKTE = BASE_API_URL + "user/login/vkontakte/v5/";
    static final String LOGIN_TWITTER = BASE_API_URL + "user/login/twitter/v5/";
    static final String LOGIN = BASE_API_URL + "user/login/ivi/v5/";
    static final String LOGOUT = BASE_API_URL + "user/logout/v5/";
    static final String REGISTER_PHONE = BASE_API_URL + "user/register/phone/v6/";
    static final String LOGIN_PHONE = BASE_API_URL + "user/login/phone/v5/";
    static final String SEND_WATCH_HISTORY = BASE_API_URL + "watchhistory/v5/";
    static final String MERGE = BASE_API_URL + "user/merge/v5/";
    static final String MERGE_VERIMATRIX = BASE_API_URL + "user/merge/verimatrix/v5/";
    static final String USER_PROPERTIES = BASE_API_URL + "user/properties/v5/";
    static final String COLLECTION_INFO = BASE_API_URL + "collectioninfo/v5/";
    static final String COLLECTIONS = BASE_API_URL + "collections/v5/";
    static final String COLLECTION_CATALOG = BASE_API_URL + "collection/catalog/v5/";
    static final String BILLING_CONTENT_OPTIONS = BASE_BILLING_URL + "purchase/content/options/";
    /**
     * This is BILLING_CONTENT_OPTIONS plus multi/, so both move together only when the shared base
     * changes.
     */
    static final String BILLING_CONTENT_OPTIONS_MULTI = BASE_BILLING_URL + "purchase/content/options/multi/";
    static final String BILLING_SEASON_OPTIONS = BASE_BILLING_URL + "purchase/season/options/";
    static final String BILLING_COLLECTIONS_OPTIONS = BASE_BILLING_URL + "purchase/collection/options/";
    static final String CATEGORY_INFO = BASE_API_URL + "categoryinfo/v5/";
    static final String GENRE_INFO = BASE_API_URL + "genreinfo/v5/";
    /**
     * Ends without a slash, while BILLING_USER_PURCHASES ends with purchases/.
     */
    static final String BILLING_PURCHASE = BASE_BILLING_URL + "purchase";
    static final String BILLING_USER_PURCHASES = BASE_BILLING_URL + "purchases/";
    static final String BILLING_USER_ACCOUNTS = BASE_BILLING_URL + "psaccounts/";
    /**
     * Differs from BILLING_USER_ACCOUNTS only by the missing trailing slash, so the two must not
     * be swapped.
     */
    static final String BILLING_ADD_USER_ACCOUNT = BASE_BILLING_URL + "psaccounts";
    static final String BILLING_DELETE_USER_ACCOUNT = BASE_BILLING_URL + "psaccounts/deactivate";
    static final String BILLING_CERTIFICATE_ACTIVATE = BASE_BILLING_URL + "certificate/activate";
    /**
     * The v2 counterpart of BILLING_CERTIFICATE_ACTIVATE. Both remain, and each caller picks one
     * by name.
     */
    static final String BILLING_CERTIFICATE_ACTIVATE2 = BASE_API_URL + "billing/v2/certificate/activate";
    static final String BILLING_CERTIFICATE_CHECK = BASE_BILLING_URL + "certificate/check";
    static final String BILLING_CREDIT_STATUS = BASE_API_URL + "billing/v2/credit/status";
    static final String BILLING_AUTOPROLONG_CANCEL = BASE_BILLING_URL + "purchase/autoprolong/cancel";
    static final String BILLING_AUTOPROLONG_RENEW = BASE_BILLING_URL + "purchase/autoprolong/renew";
    static final String BILLING_PREORDER_CANCEL = BASE_BILLING_URL + "purchase/preorder/cancel";
    static final String BILLING_SUBSCRIPTION_OPTIONS = BASE_BILLING_URL + "purchase/options/";
    static final String BILLING_SUMMARY_CREDITS = BASE_BILLING_URL + "summary";
    static final String BILLING_SUBSCRIPTION_INFO = BASE_BILLING_URL + "subscription/info";
    /**
     * Spells billing/v1 out instead of using BASE_BILLING_URL. It equals BASE_BILLING_URL plus
     * statement/send today, but it would not follow a change to that prefix.
     */
    static final String BILLING_STATEMENT_REQUEST = BASE_API_URL + "billing/v1/statement/send";
    static final String APP_VERSION_INFO = BASE_API_URL + "appversioninfo/v5/";
    static final String BANK_CATALOG = BASE_API_URL + "cardsinfo/v5/";
    static final String POLLS = BASE_API_URL + "polls/v5/";
    static final String HYDRA_RECOMMENDATIONS = BASE_API_URL + "hydra/get/recommendation/v5/";
    /**
     * The profile family is at v6. The list, single-profile, login and delete addresses differ
     * only in their path segments.
     */
    static final String PROFILES = BASE_API_URL + "user/profiles/v6/";
    static final String PROFILE = BASE_API_URL + "user/profile/v6/";
    static final String PROFILE_LOGIN = BASE_API_URL + "user/profile/login/v6/";
    static final String PROFILE_DELETE = BASE_API_URL + "user/profile/delete/v6/";
    static final String AUTH_METHODS = BASE_API_URL + "user/auth_methods/v5/";
    /**
     * The external token check below shares this path plus check/. Its confirm step is
     * GATES_EXTERNAL_TOKEN_CONFIRM on the other host.
     */
    static final String EXTERNAL_TOKEN = BASE_API_URL + "user/external_token/v5/";
    static final String EXTERNAL_TOKEN_CHECK = BASE_API_URL + "user/external_token/check/v5/";
    static final String AUTH_METHOD_DETAILS = BASE_API_URL + "user/auth_method/details/v5/";
}
