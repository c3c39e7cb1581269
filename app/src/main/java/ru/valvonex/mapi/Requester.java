/*
 * Builds and sends the app's API calls. Each method creates a RequestBuilder from a MapiUrls
 * constant, usually with the setter array from getDefaultParamSetters, and adds its own parameters
 * with putParam. It then either sends the request at once through the shared HTTP helper and maps
 * the answer to a model class, or wraps it in MapiRequest, MapiArrayRequest, MapiPostRequest or
 * MapiSimplePostRequest and hands that to getWithRx or getWithRxNoCache. The session setters read
 * sSessionProvider each time they run, which makes that static field the state nearly every call
 * shares. Collection loading is the one multi-step flow: getCollectionsByOneRx stores query
 * settings and paging state on each CollectionInfo, and loadCollectionRx(CollectionInfo, ...)
 * later reads those fields to build further pages with the same filters.
 */
package ru.valvonex.mapi;

import android.text.TextUtils;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.constants.GeneralConstants;
import ru.valvonex.logging.L;
import ru.valvonex.mapi.request.MapiArrayRequest;
import ru.valvonex.mapi.request.MapiPostRequest;
import ru.valvonex.mapi.request.MapiRequest;
import ru.valvonex.mapi.request.MapiSimplePostRequest;
import ru.valvonex.mapi.result.RequestResult;
import ru.valvonex.mapi.result.SuccessResult;
import ru.valvonex.mapi.result.cache.CachedResult;
import ru.valvonex.mapi.result.cache.MemCachedResult;
import ru.valvonex.mapi.result.error.ServerAnswerError;
import ru.valvonex.mapping.Copier;
import ru.valvonex.mapping.Jsoner;
import ru.valvonex.mapping.value.ResponseData;
import ru.valvonex.model.api.RequestBuilder;
import ru.valvonex.models.AppStartData;
import ru.valvonex.models.AutoCompleteItem;
import ru.valvonex.models.BankCatalog;
import ru.valvonex.models.BindContactBeginRequestResult;
import ru.valvonex.models.ContentRatingData;
import ru.valvonex.models.CountryResult;
import ru.valvonex.models.Property;
import ru.valvonex.models.RedirectUrl;
import ru.valvonex.models.SupportInfo;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.WatchHistory;
import ru.valvonex.models.WatchHistoryOffline;
import ru.valvonex.models.WhoAmI;
import ru.valvonex.models.billing.BillingCredits;
import ru.valvonex.models.billing.BillingPurchase;
import ru.valvonex.models.billing.BillingStatus;
import ru.valvonex.models.billing.CustomParams;
import ru.valvonex.models.billing.IviPurchase;
import ru.valvonex.models.billing.PaymentSystemAccount;
import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.models.billing.certificate.IviCertificate;
import ru.valvonex.models.billing.certificate.IviCertificate2;
import ru.valvonex.models.content.CardlistContent;
import ru.valvonex.models.content.CatalogInfo;
import ru.valvonex.models.content.Category;
import ru.valvonex.models.content.CategoryInfo;
import ru.valvonex.models.content.CollectionCount;
import ru.valvonex.models.content.CollectionInfo;
import ru.valvonex.models.content.CompilationWatchtime;
import ru.valvonex.models.content.ContentPaidType;
import ru.valvonex.models.content.Country;
import ru.valvonex.models.content.CountryList;
import ru.valvonex.models.content.Filter;
import ru.valvonex.models.content.Genre;
import ru.valvonex.models.content.LastWatchedVideo;
import ru.valvonex.models.content.Person;
import ru.valvonex.models.content.PersonsPack;
import ru.valvonex.models.content.PurchasedSeason;
import ru.valvonex.models.content.SearchResultContentItem;
import ru.valvonex.models.content.SearchResultPersonItem;
import ru.valvonex.models.content.UserlistContent;
import ru.valvonex.models.content.Video;
import ru.valvonex.models.content.VideoPersonBlock;
import ru.valvonex.models.content.VideoWatchtime;
import ru.valvonex.models.content.WatchHistoryContent;
import ru.valvonex.models.content.WatchHistoryData;
import ru.valvonex.models.faq.FaqInfo;
import ru.valvonex.models.filter.ContentCount;
import ru.valvonex.models.filter.DynamicFilter;
import ru.valvonex.models.landing.Landing;
import ru.valvonex.models.notifications.Notification;
import ru.valvonex.models.notifications.NotificationsCount;
import ru.valvonex.models.notificationscontrol.NotificationsControlData;
import ru.valvonex.models.polls.Polls;
import ru.valvonex.models.promo.Promo;
import ru.valvonex.models.response.ErrorObject;
import ru.valvonex.models.tv.TvCast;
import ru.valvonex.models.tv.TvCategory;
import ru.valvonex.models.tv.TvChannel;
import ru.valvonex.models.tv.TvChannelCast;
import ru.valvonex.models.tv.TvStreams;
import ru.valvonex.models.user.Balance;
import ru.valvonex.models.user.MultiPageLandingCollectionItem;
import ru.valvonex.tools.ICache;
import ru.valvonex.tools.cache.ICacheManager;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.DateUtils;
import ru.valvonex.utils.StringUtils;
import ru.valvonex.utils.ThreadUtils;
import ru.valvonex.utils.Tracer;

/**
 * Static entry point for the app's API requests. Methods without the Rx suffix run the network
 * call on the calling thread and throw IOException. The Rx methods return Observables of
 * RequestResult. Nearly every request carries app version, session and AB bucket through
 * getDefaultParamSetters, so sSessionProvider has to be set before the first such request runs.
 */
public class Requester {

    private final static ExecutorService COLLECTIONS_LOADER = ThreadUtils.getSlowUnboundWorkerPool();

    /**
     * Used for both the connect and the read timeout of the dynamic filter request.
     */
    private static final int DYNAMIC_FILTERS_TIMEOUT_MILLIS = 1500;
    private static final String TAG = Requester.class.getName();

    private static final String LOG_TAG_ANSWER = "answer:";
    private static final String LOG_TAG_JSONOBJECT = "JSONObject:";
    private static final String LOG_TAG_GROOT_TRACK_RESULT = "Groot track result:";
    private static final String LOG_TAG_RESPONSE_CPA = "Response CPA : ";
    private static final String LOG_TAG_PAID_TYPE = "Paid type:";
    private static final String LOG_SORT = "; Sort:";
    private static final String LOG_TAG_INFO_URL = "Log info url:";
    private static final String TAG_ROCKET = "rocket ";
	private static final String LOG_TAG_AUTH = "Auth";

    /**
     * Marks an id that is not set. The season and seasonCompilationId checks compare against it.
     */
    public final static int INVALID_ID = -1;
    private static final int DEFAULT_VIDEOS_SIZE = 3;

    /**
     * Read by both session setters on every request. It is volatile, so an assignment made on one
     * thread is seen by request threads.
     */
    public static volatile UserSessionProvider sSessionProvider = null;

    /**
     * Declares one hook for before a request and one for after it. Neither takes arguments or
     * returns a value.
     */
    public interface RequestsHandler {
        void beforeRequest();
        void afterRequest();
    }

    /**
     * Shared zero-length result for empty autocomplete queries.
     */
    private static final AutoCompleteItem[] EMPTY_AUTO_COMPLETE_ITEMS = new AutoCompleteItem[0];

	/**
	 * sSessionProvider must be set before any request built with this setter; the assertion checks
	 * it. A null or empty session leaves the "session" parameter out, so the request goes without
	 * one.
	 */
	private static final RequestBuilder.RequestParamSetter SESSION_SETTER = builder -> {
		Assert.assertNotNull(sSessionProvider);
		// The provider is asked each time the setter runs, not once when the setter is created. A
		// session that changes after sign-in or sign-out therefore reaches the next request built
		// with this setter, and no setter has to be replaced or rebuilt.
		final String session = sSessionProvider.provideSession();
		if (!TextUtils.isEmpty(session)) builder.putParam("session", session);
	};
	/**
	 * Like SESSION_SETTER, but sends the master session under the same "session" parameter name.
	 */
	private static final RequestBuilder.RequestParamSetter MASTER_SESSION_SETTER = builder -> {
		Assert.assertNotNull(sSessionProvider);
		// This reads a different provider method from SESSION_SETTER but writes the same "session"
		// key, so the two setters are alternatives. getDefaultParamSetters carries one and
		// getMasterParamSetters the other, and no setter array built in this class holds both.
		final String masterSession = sSessionProvider.provideMasterSession();
		if (!TextUtils.isEmpty(masterSession)) builder.putParam("session", masterSession);
	};

    /**
     * Adds app_version to each builder it is applied to.
     */
    public static class AppVersionSetter implements RequestBuilder.RequestParamSetter {

        private final int mAppVersion;

        /**
         * The constructor is package-private, so code outside this package obtains instances only
         * through the setter arrays this class returns.
         */
        AppVersionSetter(int appVersion) {
            mAppVersion = appVersion;
        }

        @Override
        public void setParam(RequestBuilder builder) {
            // The int is stored once and sent unchanged, so every request built from arrays made
            // with the same value carries the same app_version. The setter holds no other state,
            // so one instance can serve any number of builders.
            builder.putParam("app_version", mAppVersion);
        }
    }

    /**
     * Supplies the sessions read by SESSION_SETTER and MASTER_SESSION_SETTER on every request.
     * Returning null or an empty string omits the session.
     */
    public interface UserSessionProvider {
        /**
         * SESSION_SETTER calls this, and every array from getDefaultParamSetters includes that
         * setter, so it runs for nearly every request in this class.
         */
        String provideSession();
        /**
         * Only MASTER_SESSION_SETTER calls this, and only the builders made with
         * getMasterParamSetters use that setter. In the shown code these are the contact binding
         * confirmation and the phone binding start.
         */
        String provideMasterSession();
    }

    /**
     * This is the blocking form. The default setters supply app version, session and AB bucket,
     * and requestTypedArray maps the answer directly into an array of accounts. No cache and no
     * error listener are passed, so callers see failure as an IOException or as the value
     * requestTypedArray returns.
     */
    public static PaymentSystemAccount[] getUserPsAccounts(int appVersion) throws IOException {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_USER_ACCOUNTS, getDefaultParamSetters(appVersion));
        return IviHttpRequester.requestTypedArray(requestBuilder, PaymentSystemAccount.class);
    }

    /**
     * Same URL and parameters as getUserPsAccounts, but the builder is wrapped in MapiArrayRequest
     * together with the caller's cache manager and handed to getWithRx. The accounts then arrive
     * inside a RequestResult instead of as a return value.
     */
    public static Observable<RequestResult<PaymentSystemAccount[]>> getUserPsAccountsRx(final int appVersion, final ICacheManager cacheManager) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_USER_ACCOUNTS, getDefaultParamSetters(appVersion));
        return IviHttpRequester.getWithRx(new MapiArrayRequest<>(requestBuilder, cacheManager, PaymentSystemAccount.class));
    }

    /**
     * ps_key is sent through requestPost, and the body is then mapped to RedirectUrl with the
     * caller's error listener. Only the redirect_url field is returned. If mapping gives null, the
     * method returns null and does not throw, so callers must check for it.
     */
    public static String addUserPsSystem(int appVersion, String psKey, RequestRetrier.ErrorListener errorListener) throws IOException {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_ADD_USER_ACCOUNT, getDefaultParamSetters(appVersion))
                .putParam("ps_key", psKey);
        final ResponseData responseData = IviHttpRequester.requestPost(requestBuilder);
        final RedirectUrl redirectUrl = IviHttpRequester.getResponseObject(responseData, RedirectUrl.class, errorListener);
        return redirectUrl != null ? redirectUrl.redirect_url : null;
    }

    /**
     * Unlike addUserPsSystem, this form emits the whole RedirectUrl object and takes no error
     * listener, so the caller reads redirect_url from the emitted result itself. No cache manager
     * is involved.
     */
    public static Observable<RequestResult<RedirectUrl>> addUserPsSystemRx(int appVersion, String psKey) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_ADD_USER_ACCOUNT, getDefaultParamSetters(appVersion))
                .putParam("ps_key", psKey);
        final MapiPostRequest<RedirectUrl> request = new MapiPostRequest<>(requestBuilder, RedirectUrl.class);
        return IviHttpRequester.getWithRx(request);
    }

    /**
     * The id is boxed as a Long before it is added. The boolean result comes from
     * requestPostObject, which also receives the caller's error listener.
     */
    public static boolean deleteUserPsSystem(int appVersion, long id, RequestRetrier.ErrorListener errorListener) throws IOException {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_DELETE_USER_ACCOUNT, getDefaultParamSetters(appVersion))
                .putParam("id", Long.valueOf(id));
        return IviHttpRequester.requestPostObject(requestBuilder, errorListener);
    }

    /**
     * Uses the MapiSimplePostRequest plus getWithRxNoCache pair, as the favourite changes and the
     * watch-history removal in this class also do.
     */
    public static Observable<RequestResult<Boolean>> deleteUserPsSystemRx(int appVersion, long id) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_DELETE_USER_ACCOUNT, getDefaultParamSetters(appVersion))
                .putParam("id", id);
        final MapiSimplePostRequest request = new MapiSimplePostRequest(requestBuilder);
        return IviHttpRequester.getWithRxNoCache(request);
    }

    @Deprecated
    public static Balance getUserBalance(int appVersion) throws IOException {
        // These three setters are the same ones getDefaultParamSetters returns, written out by
        // hand. A change to the default set has to be repeated here, or this request will drift
        // from the others.
        RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_BALANCE, new AppVersionSetter(appVersion),
                SESSION_SETTER, ParamNames.USER_AB_BUCKET_SETTER);
        ResponseData responseData = IviHttpRequester.requestGetStream(requestBuilder);
        // No error listener is given to the mapping, so the caller gets only the returned object
        // and any IOException from the request.
        return IviHttpRequester.getResponseObject(responseData, Balance.class, null);
    }

    /**
     * Sends the same three setters as the blocking form. The cache manager is handed to
     * MapiRequest along with Balance as the type to map.
     */
    public static Observable<RequestResult<Balance>> getUserBalanceRx(int appVersion, ICacheManager cacheManager) {
        RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_BALANCE, new AppVersionSetter(appVersion),
                SESSION_SETTER, ParamNames.USER_AB_BUCKET_SETTER);
        MapiRequest<Balance> request = new MapiRequest<>(requestBuilder, cacheManager, Balance.class);
        return IviHttpRequester.getWithRx(request);
    }

    @Deprecated
    public static BillingStatus getCreditStatus(int appVersion, String id) throws IOException {
        // The blocking form takes the id as a String, while getCreditStatusRx takes an int. Both
        // send it under "id" with the default setters.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_CREDIT_STATUS, getDefaultParamSetters(appVersion))
                .putParam("id", id);
        final ResponseData responseData = IviHttpRequester.requestGetStream(requestBuilder);
        return IviHttpRequester.getResponseObject(responseData, BillingStatus.class, null);
    }

    public static Observable<RequestResult<BillingStatus>> getCreditStatusRx(int appVersion, int id, ICacheManager cacheManager) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_CREDIT_STATUS, getDefaultParamSetters(appVersion))
                .putParam("id", id);
        final MapiRequest<BillingStatus> request = new MapiRequest<>(requestBuilder, cacheManager, BillingStatus.class);
        return IviHttpRequester.getWithRx(request);
    }

    @Deprecated
    public static IviPurchase cancelPreorderOld(int appVersion, String id) throws IOException {
        // This is an older blocking counterpart of cancelPreorder. It uses the same URL and "id"
        // parameter, but takes the id as a String and maps the answer without an error listener.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_PREORDER_CANCEL, getDefaultParamSetters(appVersion))
                .putParam("id", id);
         return IviHttpRequester.getResponseObject(IviHttpRequester.requestPost(requestBuilder), IviPurchase.class, null);
    }

    public static IviPurchase cancelSubscription(int appVersion, int id, RequestRetrier.ErrorListener errorListener) throws IOException {
        // The default setters are spelled out by hand here, while cancelSubscriptionRx uses
        // getDefaultParamSetters. Both forms still send the same three default parameters plus the
        // boxed id.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_AUTOPROLONG_CANCEL, new AppVersionSetter(appVersion),
                SESSION_SETTER, ParamNames.USER_AB_BUCKET_SETTER)
                .putParam("id", Integer.valueOf(id));
        final ResponseData responseData = IviHttpRequester.requestPost(requestBuilder);
        return IviHttpRequester.getResponseObject(responseData, IviPurchase.class, errorListener);
    }

    public static Observable<RequestResult<IviPurchase>> cancelSubscriptionRx(int appVersion, int id) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_AUTOPROLONG_CANCEL, getDefaultParamSetters(appVersion))
                .putParam("id", id);
        final MapiPostRequest<IviPurchase> request = new MapiPostRequest<>(requestBuilder, IviPurchase.class);
        return IviHttpRequester.getWithRx(request);
    }

    public static IviPurchase renewSubscription(int appVersion, IviPurchase iviPurchase, RequestRetrier.ErrorListener errorListener) throws IOException {
        // Only the id field of the purchase argument is read and sent, so the argument must be
        // non-null. Its other fields play no part in the request.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_AUTOPROLONG_RENEW, new AppVersionSetter(appVersion),
                SESSION_SETTER, ParamNames.USER_AB_BUCKET_SETTER)
                .putParam("id", Integer.valueOf(iviPurchase.id));
        final ResponseData responseData = IviHttpRequester.requestPost(requestBuilder);
        return IviHttpRequester.getResponseObject(responseData, IviPurchase.class, errorListener);
    }

    public static Observable<RequestResult<IviPurchase>> renewSubscriptionRx(int appVersion, int id) {
        // Takes a bare id where renewSubscription takes a whole purchase object. The URL, setters
        // and "id" parameter are the same.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_AUTOPROLONG_RENEW, getDefaultParamSetters(appVersion))
                .putParam("id", id);
        final MapiPostRequest<IviPurchase> request = new MapiPostRequest<>(requestBuilder, IviPurchase.class);
        return IviHttpRequester.getWithRx(request);
    }

    public static IviCertificate activateCertificate(int appVersion, CharSequence key, RequestRetrier.ErrorListener errorListener) throws IOException {
        // The key is passed as a CharSequence and sent unchanged. The answer is mapped to the
        // certificate model with the caller's error listener, and a failed mapping shows up as the
        // returned value.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_CERTIFICATE_ACTIVATE, getDefaultParamSetters(appVersion))
                .putParam("key", key);
        final ResponseData responseData = IviHttpRequester.requestPost(requestBuilder);
        return IviHttpRequester.getResponseObject(responseData, IviCertificate.class, errorListener);
    }

    public static Observable<RequestResult<IviCertificate>> activateCertificateRx(int appVersion, CharSequence key) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_CERTIFICATE_ACTIVATE, getDefaultParamSetters(appVersion))
                .putParam("key", key);
        final MapiPostRequest<IviCertificate> request = new MapiPostRequest<>(requestBuilder, IviCertificate.class);
        return IviHttpRequester.getWithRx(request);
    }
    public static Observable<RequestResult<IviCertificate2>> activateCertificate2Rx(int appVersion, CharSequence key) {
        // Sends the same "key" parameter as activateCertificateRx, but to a separate URL constant,
        // and maps the answer to the second certificate model class.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_CERTIFICATE_ACTIVATE2, getDefaultParamSetters(appVersion))
                .putParam("key", key);
        final MapiPostRequest<IviCertificate2> request = new MapiPostRequest<>(requestBuilder, IviCertificate2.class);
        return IviHttpRequester.getWithRx(request);
    }

    /**
     * Sends only the session, with no app version or AB bucket.
     */
    public static boolean checkCertificate(CharSequence key) throws IOException {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_CERTIFICATE_CHECK, SESSION_SETTER)
                .putParam("key", key);
        // isResponseResultOk receives the fully built URL, key and session included, as its second
        // argument, together with a null error listener. The result is the boolean that check
        // returns.
        return IviHttpRequester.isResponseResultOk(IviHttpRequester.requestPost(requestBuilder), requestBuilder.build(), null);
    }

    @Deprecated
    public static ProductOptions getSeasonPurchaseOptions(int appVersion, int id, RequestRetrier.ErrorListener errorListener) throws IOException {
        // Read through requestGetStream and mapped with the caller's listener. The Rx form sends
        // the same "id" key, but as an unboxed int.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_SEASON_OPTIONS, getDefaultParamSetters(appVersion))
                .putParam("id", Integer.valueOf(id));
        final ResponseData responseData = IviHttpRequester.requestGetStream(requestBuilder);
        return IviHttpRequester.getResponseObject(responseData, ProductOptions.class, errorListener);
    }

    public static Observable<RequestResult<ProductOptions>> getSeasonPurchaseOptionsRx(final int appVersion, final int hru,
                                                                                       final ICacheManager cache) {
        // The hru argument goes out as the "id" parameter, the same key the blocking form uses for
        // its int.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_SEASON_OPTIONS, getDefaultParamSetters(appVersion))
                .putParam("id", hru);
        MapiRequest<ProductOptions> request = new MapiRequest<>(requestBuilder, cache, ProductOptions.class);
        return IviHttpRequester.getWithRx(request);
    }

    @Deprecated
    public static ProductOptions getCollectionsPurchaseOptions(int appVersion, int hru, RequestRetrier.ErrorListener errorListener)
            throws IOException {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_COLLECTIONS_OPTIONS, getDefaultParamSetters(appVersion))
                .putParam("id", Integer.valueOf(hru));
        final ResponseData responseData = IviHttpRequester.requestGetStream(requestBuilder);
        return IviHttpRequester.getResponseObject(responseData, ProductOptions.class, errorListener);
    }

    public static Observable<RequestResult<ProductOptions>> getCollectionsPurchaseOptionsRx(final int appVersion, final int hru,
                                                                                            final ICacheManager cache) {
        // Mirrors getSeasonPurchaseOptionsRx with the collections URL. hru is again sent under
        // "id".
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_COLLECTIONS_OPTIONS, getDefaultParamSetters(appVersion))
                .putParam("id", hru);
        MapiRequest<ProductOptions> request = new MapiRequest<>(requestBuilder, cache, ProductOptions.class);
        return IviHttpRequester.getWithRx(request);
    }

    public static Observable<RequestResult<ProductOptions>> getContentPurchaseOptionsRx(int appVersion, int hru, ICacheManager cache,
                                                                                        final boolean withAlreadyBought) {
        // withAlreadyBought goes out under the name "all_except_bought".
        RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_CONTENT_OPTIONS, getDefaultParamSetters(appVersion))
                .putParam("all_except_bought", withAlreadyBought)
                .putParam("id", hru);
        final MapiRequest<ProductOptions> request = new MapiRequest<>(requestBuilder, cache, ProductOptions.class);
        return IviHttpRequester.getWithRx(request);
    }

    @Deprecated
    public static ProductOptions getContentPurchaseOptions(int appVersion, int hru, RequestRetrier.ErrorListener errorListener,
                                                           boolean withAlreadyBought) throws IOException {


        // These are boxed versions of the two parameters the Rx form sends, added in the same
        // order: the flag first, then the id.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_CONTENT_OPTIONS, getDefaultParamSetters(appVersion))
                .putParam("all_except_bought", Boolean.valueOf(withAlreadyBought))
                .putParam("id", Integer.valueOf(hru));
        final ResponseData responseData = IviHttpRequester.requestGetStream(requestBuilder);
        return IviHttpRequester.getResponseObject(responseData, ProductOptions.class, errorListener);
    }

    public static Observable<RequestResult<ProductOptions[]>> getContentPurchaseOptionsMultiRx(final int appVersion, final int[] ids, final boolean withAlreadyBought,
                                                                                                final ICacheManager cache) {

        // One "id" parameter per element, so an empty array sends none. The flag is named
        // "with_already_bought" here, while the single-content request uses "all_except_bought".
        RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_CONTENT_OPTIONS_MULTI, getDefaultParamSetters(appVersion));
        for (int id : ids) {

            requestBuilder.putParam("id", id);
        }
        // Added once, after all ids, so the flag appears a single time however many ids come
        // before it.
        requestBuilder.putParam("with_already_bought", withAlreadyBought);
        // The answer is mapped to an array of options. The ids are not matched back to the options
        // here, so the array order is as the server returned it.
        final MapiArrayRequest<ProductOptions> request = new MapiArrayRequest<>(requestBuilder, cache, ProductOptions.class);
        return IviHttpRequester.getWithRx(request);
    }

    public static ProductOptions getContentPurchaseOptions(int appVersion, int hru, RequestRetrier.ErrorListener errorListener) throws IOException {
        // Delegates with withAlreadyBought set to false.
        return getContentPurchaseOptions(appVersion, hru, errorListener, false);
    }

    public static BillingPurchase doPurchase(int appVersion, CustomParams customParams, String mobileStoreCurrencyCode,
                                              RequestRetrier.ErrorListener errorListener,
                                              AppStartData appStartData) throws IOException {
        // No ps_account or signature data; only the currency code is passed, and sync is false.
        return doPurchase(appVersion, customParams, null, null, null, mobileStoreCurrencyCode, errorListener, appStartData, false);
    }

    /**
     * Same as the five-argument overload, except that sync comes from the caller. ps_account and
     * both signature values stay null, so putIfNotEmpty drops them.
     */
    public static BillingPurchase doPurchase(int appVersion, CustomParams customParams,
                                              String mobileStoreCurrencyCode, RequestRetrier.ErrorListener errorListener,
                                              AppStartData appStartData, boolean sync) throws IOException {
        return doPurchase(appVersion, customParams, null, null, null, mobileStoreCurrencyCode, errorListener, appStartData, sync);
    }

    public static BillingPurchase doPurchaseSms(int appVersion, CustomParams customParams, String sms_number,
                                                 String sms, RequestRetrier.ErrorListener errorListener,
                                                 AppStartData referer) throws IOException {
        // The arguments are passed on by position to the private doPurchase with sync false. The
        // referer must be non-null because doPurchase calls hasReferer on it.
        return doPurchase(appVersion, customParams, sms_number, null, null, sms, errorListener, referer, false);
    }

    public static BillingPurchase doPurchaseAndroid(int appVersion, CustomParams customParams, String packageName,
                                                     String signedData, String signature, RequestRetrier.ErrorListener errorListener,
                                                     AppStartData referer) throws IOException {
        // Delegates by position with sync false. As with every purchase overload, the AppStartData
        // argument must be non-null.
        return doPurchase(appVersion, customParams, null, packageName, signedData, signature, errorListener, referer, false);
    }

    public static Observable<RequestResult<CountryResult>> getCountryRx(ICacheManager cacheManager) {
        // The builder gets no setters, so the lookup carries no app version, session or AB bucket.
        // It therefore runs without sSessionProvider being set, and the SESSION_SETTER assertion
        // is never reached.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.GET_COUNTRY);
        final MapiRequest<CountryResult> request = new MapiRequest<>(requestBuilder, cacheManager, CountryResult.class);
        // The cache manager is given to MapiRequest, but the call goes through getWithRxNoCache
        // and not getWithRx.
        return IviHttpRequester.getWithRxNoCache(request);
    }

    public static Observable<RequestResult<Boolean>> addToFavouriteRx(final int appVersion, final int id, boolean isVideo, final boolean queue) {
        // Only the URL depends on isVideo. id and favourite_type are built the same way for video
        // and compilation, so a change to either parameter affects both kinds.
        final String url = isVideo ? MapiUrls.VIDEO_ADD_TO_FAVOURITE : MapiUrls.COMPILATION_ADD_TO_FAVOURITE;
        // "queue" when queue is true, "subscribe" otherwise.
        final RequestBuilder requestBuilder = new RequestBuilder(url, getDefaultParamSetters(appVersion))
                .putParam("id", id)
                .putParam("favourite_type", queue ? "queue" : "subscribe");
        // MapiSimplePostRequest yields a Boolean result, which is sent through getWithRxNoCache
        // like the other state-changing calls.
        final MapiSimplePostRequest request = new MapiSimplePostRequest(requestBuilder);
        return IviHttpRequester.getWithRxNoCache(request);
    }

    public static Observable<RequestResult<Boolean>> removeFromFavouriteRx(final int appVersion, final int id, final boolean isVideo, final boolean queue) {
        final String url = isVideo ? MapiUrls.VIDEO_REMOVE_FROM_FAVOURITE : MapiUrls.COMPILATION_REMOVE_FROM_FAVOURITE;
        // "queue" when queue is true, "subscribe" otherwise.
        final RequestBuilder requestBuilder = new RequestBuilder(url, getDefaultParamSetters(appVersion))
                .putParam("id", id)
                .putParam("favourite_type", queue ? "queue" : "subscribe");
        final MapiSimplePostRequest request = new MapiSimplePostRequest(requestBuilder);
        return IviHttpRequester.getWithRxNoCache(request);
    }

    /**
     * Runs the blocking request on the io scheduler when subscribed. A null body becomes
     * ServerAnswerError. Exceptions are logged with a call stack and still passed on as errors.
     */
    public static Observable<RequestResult<Boolean>> checkIsFavourite(final int appVersion, final int id, final boolean isVideo, final boolean queue) {
        // fromCallable defers all the work, building the request included, until subscription.
        // Each new subscription builds and sends the request again, reading the session at that
        // moment.
        return Observable.fromCallable(() -> {
            // "queue" when queue is true, "subscribe" otherwise.
            final String url = isVideo ? MapiUrls.VIDEO_CHECK_FAVOURITE : MapiUrls.COMPILATION_CHECK_FAVOURITE;
            final RequestBuilder requestBuilder = new RequestBuilder(url, getDefaultParamSetters(appVersion))
                .putParam("id", Integer.valueOf(id))
                .putParam("favourite_type", queue ? "queue" : "subscribe");
            final ResponseData responseData = IviHttpRequester.requestGetStream(requestBuilder);
            // The body is mapped directly to Boolean, without an error listener.
            final Boolean result = IviHttpRequester.getResponseObject(responseData, Boolean.class, null);
            // An answer that maps to true gives a SuccessResult holding true. An answer that
            // cannot be mapped gives null here and then a ServerAnswerError, which the subscriber
            // receives as a normal item, not through onError.
            return result == null ? new ServerAnswerError<Boolean>() : new SuccessResult<>(result);
        })
        .doOnError(throwable -> Tracer.logCallStack("error inside checkIsFavourite"))
        .subscribeOn(RxUtils.io());
    }

    public static Observable<RequestResult<Boolean>> removeFromWatchHistoryRx(final int appVersion, final int contentId) {
        // The content id is sent under "content_id", while the favourite and rating calls here use
        // "id".
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.REMOVE_FROM_HISTORY, getDefaultParamSetters(appVersion))
                .putParam("content_id", contentId);
        final MapiSimplePostRequest request = new MapiSimplePostRequest(requestBuilder);
        return IviHttpRequester.getWithRxNoCache(request);
    }

    @Deprecated
    public static WatchHistoryData[] getWatchHistoryByIds(int appVersion, int[] hru, ICache cache) throws IOException {
        // Blocking form of getWatchHistoryForContentRx that asks for the WatchHistoryData fields.
        // The ICache and a false flag are passed on to requestTypedArray.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.WATCH_HISTORY, getDefaultParamSetters(appVersion));

        // One content_id parameter per id.
        for (int id : hru) {
            requestBuilder.putParam("content_id", id);
        }
        // fields is built from the model class by FieldsParameterBuilder, so changing the fields
        // of WatchHistoryData can change the parameter sent.
        requestBuilder.putParam("fields", FieldsParameterBuilder.getFieldsParameter(WatchHistoryData.class));


        return IviHttpRequester.requestTypedArray(requestBuilder, false, cache, WatchHistoryData.class);
    }

    public static Observable<RequestResult<WatchHistoryContent[]>> getWatchHistoryRx(int appVersion, int from, int to,
                                                                                      int showUnavailable, ICacheManager cacheManager) {
        // from, to and showunavailable are passed through unchecked. showUnavailable is an int
        // flag, not a boolean, and goes out as given.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.WATCH_HISTORY, getDefaultParamSetters(appVersion))
                .putParam("from", from)
                .putParam("to", to)
                .putParam("showunavailable", showUnavailable)
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(WatchHistoryContent.class));
        final MapiArrayRequest<WatchHistoryContent> request = new MapiArrayRequest<>(requestBuilder, cacheManager, WatchHistoryContent.class);
        return IviHttpRequester.getWithRx(request);
    }

    public static Observable<RequestResult<VideoWatchtime[]>> getWatchTimeForContentRx(final int appVersion, int[] hru, boolean fake, ICacheManager cache) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.VIDEO_WATCHTIME, getDefaultParamSetters(appVersion));

        // fake is added before the ids and only once, however many ids follow.
        requestBuilder.putParam("fake", fake);

        // One id parameter per element; an empty array sends none.
        for (int id : hru) {
            requestBuilder.putParam("id", id);
        }

        // The answer is mapped to an array of VideoWatchtime. This class does not link its entries
        // back to the requested ids.
        MapiArrayRequest<VideoWatchtime> request = new MapiArrayRequest<>(requestBuilder, cache, VideoWatchtime.class);

        return IviHttpRequester.getWithRx(request);
    }

    public static Observable<RequestResult<UserlistContent[]>> getWatchHistoryForContentRx(final int appVersion, int[] hru, ICacheManager cache) {

        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.WATCH_HISTORY, getDefaultParamSetters(appVersion));
        // One content_id parameter per id; an empty array sends none.
        for (int id : hru) {
            requestBuilder.putParam("content_id", id);
        }
        // fields is added after all content_id parameters. The model is UserlistContent, not
        // WatchHistoryContent, so this request asks for a different field set than
        // getWatchHistoryRx on the same URL.
        requestBuilder.putParam("fields", FieldsParameterBuilder.getFieldsParameter(UserlistContent.class));
        final MapiArrayRequest<UserlistContent> request = new MapiArrayRequest<>(requestBuilder, cache, UserlistContent.class);
        // getWithRxNoCache is used, although a cache manager is handed to MapiArrayRequest.
        return IviHttpRequester.getWithRxNoCache(request);
    }

    public static Observable<RequestResult<IviPurchase>> cancelPreorder(final int appVersion, final int id) {
        // This is the Rx form of cancelPreorderOld. It takes an int id and returns the purchase
        // model through MapiPostRequest.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_PREORDER_CANCEL, getDefaultParamSetters(appVersion))
                .putParam("id", id);
        final MapiPostRequest<IviPurchase> request = new MapiPostRequest<>(requestBuilder, IviPurchase.class);
        return IviHttpRequester.getWithRx(request);
    }

    public static <T> Observable<RequestResult<T>> getContentInfoRx(final int appVersion, final int id,
                                                                     final boolean isVideo, final ICacheManager cache, Class<T> type, final boolean fake) {
        // Delegates with mark_as_purchased false. The target takes fake before the cache manager,
        // so the arguments are reordered here, and a mix-up in their order would compile unnoticed
        // because both are simple values.
        return getContentInfoRx(appVersion, id, isVideo, fake, false, cache, type);
    }

    public static <T> Observable<RequestResult<T>> getContentInfoRx(final int appVersion, final int id,
                                                                     final boolean isVideo, final boolean fake, final boolean mark_as_purchased, final ICacheManager cache, Class<T> type) {

        final String url = isVideo ? MapiUrls.VIDEO_INFO : MapiUrls.COMPILATION_INFO;
        // The URL comes from isVideo. fields is built from the requested type, so one endpoint can
        // return different field sets depending on the class the caller passes.
        final RequestBuilder requestBuilder = new RequestBuilder(url, getDefaultParamSetters(appVersion))
                .putParam("id", id)
                .putParam("fake", fake)
                .putParam("mark_as_purchased", mark_as_purchased)
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(type));
        if (!isVideo)
            requestBuilder.putParam("fake", fake);

        // The same class is used both to build the fields parameter and to map the answer.
        final MapiRequest<T> request = new MapiRequest<>(requestBuilder, cache, type);

        return IviHttpRequester.getWithRx(request);

    }

    public static <T> Observable<RequestResult<T>> getCompilationContentInfoRx(final int appVersion, final String hru, final ICacheManager cache, Class<T> type, final boolean fake) {
        // Looks a compilation up by its hru string instead of a numeric id, always on the
        // compilation URL, with fake as given.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.COMPILATION_INFO, getDefaultParamSetters(appVersion))
                .putParam("hru", hru)
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(type))
                .putParam("fake", fake);

        final MapiRequest<T> request = new MapiRequest<>(requestBuilder, cache, type);

        return IviHttpRequester.getWithRx(request);

    }

    public static Observable<RequestResult<PurchasedSeason>> getSeasonInfoRx(final int appVersion, final int id, final ICacheManager cacheManager) {
        // Asks for one season by id with the default setters and maps the answer to
        // PurchasedSeason through the caller's cache manager.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.SEASON_INFO, getDefaultParamSetters(appVersion))
                .putParam("id", id);
        final MapiRequest<PurchasedSeason> request = new MapiRequest<>(requestBuilder, cacheManager, PurchasedSeason.class);
        return IviHttpRequester.getWithRx(request);
    }

    @Deprecated
    public static <T> T getContentInfo(final int appVersion, final int id,
                                               final boolean isVideo, final Boolean fake, final Class<T> type) throws IOException {

        final String url = isVideo ? MapiUrls.VIDEO_INFO : MapiUrls.COMPILATION_INFO;
        // Uses the same URL choice and fields rule as getContentInfoRx, but without
        // mark_as_purchased.
        final RequestBuilder requestBuilder = new RequestBuilder(url, getDefaultParamSetters(appVersion))
                .putParam("id", id)
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(type));
        // A null fake leaves the parameter out of the request.
        if (fake != null)
            requestBuilder.putParam("fake", fake.booleanValue());
        // The request and the mapping each get a null error listener, so the caller sees failures
        // only as an IOException or through the returned value.
        final ResponseData responseData = IviHttpRequester.requestGetStream(requestBuilder, null);
        return IviHttpRequester.getResponseObject(responseData, type, null);

    }

    /**
     * Uses only the given URL plus limit, fields and token, with no default setters. version must
     * be non-null.
     */
    public static Observable<RequestResult<FaqInfo>> getFaqInfoRx(final String url, VersionInfo version, final ICacheManager manager, int limit) {
        final RequestBuilder requestBuilder = new RequestBuilder(url)
                .putParam("limit", limit)
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(FaqInfo.class))
                .putParam("access_token", version.userecho_token);
        final MapiRequest<FaqInfo> request = new MapiRequest<>(requestBuilder, manager, FaqInfo.class, false);
        return IviHttpRequester.getWithRx(request);
    }

    public static Observable<RequestResult<Person>> getPersonRx(final int appVersion, final int id, final ICacheManager cacheManager) {
        // Asks for the Person fields and the person's id. One Person object is mapped from the
        // answer.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.PERSON_INFO, getDefaultParamSetters(appVersion))
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(Person.class))
                .putParam("id", id);
        final MapiRequest<Person> request = new MapiRequest<>(requestBuilder, cacheManager, Person.class);
        return IviHttpRequester.getWithRx(request);
    }

    public static Observable<RequestResult<Person[]>> getPersonsRx(final int appVersion, final int from, final int to,
                                                                    final Map params, final ICacheManager cacheManager) {
        // putParams(params) is applied last, after fields and range. params is a raw Map and is
        // passed on without checks.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.PERSONS, getDefaultParamSetters(appVersion))
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(Person.class))
                .putParam("from", from)
                .putParam("to", to)
                .putParams(params);
        final MapiArrayRequest<Person> request = new MapiArrayRequest<>(requestBuilder, cacheManager, Person.class);
        return IviHttpRequester.getWithRx(request);
    }

    public static Observable<RequestResult<SearchResultPersonItem[]>> searchPersonsRx(final int appVersion, final String query,
                                                                                       final int from, final int to, final ICacheManager cacheManager) {
        // The query is sent as given. Unlike getAutoComplete, an empty query here still makes a
        // network request.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.PERSON_SEARCH, getDefaultParamSetters(appVersion))
                .putParam("query", query)
                .putParam("from", from)
                .putParam("to", to);
        final MapiArrayRequest<SearchResultPersonItem> request = new MapiArrayRequest<>(requestBuilder, cacheManager,
                SearchResultPersonItem.class);
        return IviHttpRequester.getWithRx(request);
    }

    public static Observable<RequestResult<CardlistContent[]>> searchVideoRx(final int appVersion, final String query,
                                                                              final int from, final int to, final CharSequence age, final ICacheManager cacheManager) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.VIDEO_SEARCH, getDefaultParamSetters(appVersion))
                .putParam("query", query)
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(CardlistContent.class))
                .putParam("withpreorderable", "1");
        // age is sent only when non-empty. from and to always go out, because their string forms
        // are never empty.
        putIfNotEmpty(requestBuilder, "age", age);
        putIfNotEmpty(requestBuilder, "from", String.valueOf(from));
        putIfNotEmpty(requestBuilder, "to", String.valueOf(to));
        final MapiArrayRequest<CardlistContent> request = new MapiArrayRequest<>(requestBuilder, cacheManager, CardlistContent.class);
        return IviHttpRequester.getWithRx(request);
    }

    public static Observable<RequestResult<SearchResultContentItem[]>> searchVideoRx(final int appVersion, final CharSequence query,
                                                                                      final String age, int from, int to, ICacheManager cacheManager) {
        // This overload sends from and to as ints directly through putParam, while the other
        // searchVideoRx sends them as strings through putIfNotEmpty. No fields parameter is added,
        // and the answer maps to SearchResultContentItem.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.VIDEO_SEARCH, getDefaultParamSetters(appVersion))
                .putParam("query", query)
                .putParam("from", from)
                .putParam("to", to)
                .putParam("withpreorderable", "1");
        // age is sent only when non-empty.
        putIfNotEmpty(requestBuilder, "age", age);
        final MapiArrayRequest<SearchResultContentItem> requestArray = new MapiArrayRequest<>(requestBuilder, cacheManager, SearchResultContentItem.class);
        return IviHttpRequester.getWithRx(requestArray);
    }

    /**
     * A null or empty query returns the shared empty array without a network request.
     */
    public static Observable<RequestResult<AutoCompleteItem[]>> getAutoComplete(int appVersion, CharSequence query, CharSequence age, ICacheManager cacheManager) {
        if (TextUtils.isEmpty(query) || query.length() < 1) {
            return Observable.just(new SuccessResult<>(EMPTY_AUTO_COMPLETE_ITEMS));
        }
        // Beyond the default setters, fields, query and the string "1" for withpreorderable are
        // always sent. age is added only when non-empty.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.AUTOCOMPLETE, getDefaultParamSetters(appVersion))
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(AutoCompleteItem.class))
                .putParam("query", query)
                .putParam("withpreorderable", "1");
        putIfNotEmpty(requestBuilder, "age", age);
        final MapiArrayRequest<AutoCompleteItem> request = new MapiArrayRequest<>(requestBuilder, cacheManager, AutoCompleteItem.class);
        return IviHttpRequester.getWithRx(request);
    }

    public static Observable<RequestResult<VideoPersonBlock[]>> getVideoPersonRx(final int appVersion, final int id,
                                                                                  final ICacheManager cacheManager) {
        // withpreorderable is the int 1 here, while the search calls pass the string "1". Both go
        // through the same putParam.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.PERSON_CATOGUE, getDefaultParamSetters(appVersion))
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(VideoPersonBlock.class))
                .putParam("id", id)
                .putParam("withpreorderable", 1);
        final MapiArrayRequest<VideoPersonBlock> request = new MapiArrayRequest<>(requestBuilder, cacheManager, VideoPersonBlock.class);
        return IviHttpRequester.getWithRx(request);
    }

    public static Observable<RequestResult<UserlistContent[]>> getQueueRx(final int appVersion, int from, int to, ICacheManager cacheManager) {
        // showunavailable is fixed at 1 here, while getWatchHistoryRx takes that value from its
        // caller.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.QUEUE, getDefaultParamSetters(appVersion))
                .putParam("from", from)
                .putParam("to", to)
                .putParam("showunavailable", 1)
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(UserlistContent.class));
        final MapiArrayRequest<UserlistContent> request = new MapiArrayRequest<>(requestBuilder, cacheManager, UserlistContent.class);
        return IviHttpRequester.getWithRx(request);
    }

    @Deprecated
    public static Landing getLanding(int appVersion, int siteSection) throws IOException {
        // Blocking landing request with only site_section beyond the defaults. The Rx form adds
        // the optional block and object parameters.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.LANDING, getDefaultParamSetters(appVersion))
                .putParam("site_section", Integer.valueOf(siteSection));
        final ResponseData responseData = IviHttpRequester.requestGetStream(requestBuilder, null);
        return IviHttpRequester.getResponseObject(responseData, Landing.class, null);
    }

    public static Observable<RequestResult<Landing>> getLandingRx(final int appVersion, final int siteSection,
                                                                   final String fromBlock, final int blockId,
                                                                   final String elementType, final ICacheManager cacheManager) {
        // from_block is sent only when non-empty. blockId and elementType go out as object_id and
        // object_type only when elementType is non-empty, so blockId is ignored otherwise.
        RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.LANDING, getDefaultParamSetters(appVersion))
                .putParam("site_section", siteSection);
        if (!StringUtils.isEmpty(fromBlock)) {
            requestBuilder.putParam("from_block", fromBlock);
        }
        if (!StringUtils.isEmpty(elementType)) {
            requestBuilder.putParam("object_id", blockId);
            requestBuilder.putParam("object_type", elementType);
        }
        // The landing object is mapped through MapiRequest with the caller's cache manager.
        // Different optional parameters give different builders.
        final MapiRequest<Landing> request = new MapiRequest<>(requestBuilder, cacheManager, Landing.class);
        return IviHttpRequester.getWithRx(request);
    }

    @Deprecated
    public static MultiPageLandingCollectionItem[] getLandingPageGallery(final int appVersion, final int galleryId, final int totalPages) throws IOException {
        // There is no "from", and "to" is inclusive: totalPages 5 gives to 4.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.LANDING_WIDGET_GALLERY, getDefaultParamSetters(appVersion))
                .putParam("id", Integer.valueOf(galleryId))
                .putParam("to", Integer.valueOf(totalPages - 1))
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(MultiPageLandingCollectionItem.class));
        // requestTypedArray maps the answer into an array, with neither a cache nor an error
        // listener.
        return IviHttpRequester.requestTypedArray(requestBuilder, MultiPageLandingCollectionItem.class);
    }

    public static Observable<RequestResult<MultiPageLandingCollectionItem[]>> getLandingWidgetGalleryRx(final int appVersion,
                                                                                                         final int widgetId, final int total,
                                                                                                         final ICacheManager cacheManager) {
        // "to" is inclusive: a total of 5 gives to 4.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.LANDING_WIDGET_GALLERY, getDefaultParamSetters(appVersion))
                .putParam("id", widgetId)
                .putParam("to", total - 1)
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(MultiPageLandingCollectionItem.class));
        // Same parameters as the blocking gallery call, mapped to an array through the caller's
        // cache manager.
        final MapiArrayRequest<MultiPageLandingCollectionItem> request = new MapiArrayRequest<>(requestBuilder, cacheManager,
                MultiPageLandingCollectionItem.class);
        return IviHttpRequester.getWithRx(request);
    }

    public static Observable<RequestResult<CardlistContent[]>> getCatalogRx(int appVersion, int counter, int pageSize,
                                                                             CatalogInfo catalogInfo, ICacheManager cacheManager) {
        // Pages are zero-based and the range is inclusive: counter 2 with pageSize 20 gives from
        // 40 and to 59.
        final int from = counter * pageSize;
        // With counter 0 and pageSize 30, the request asks for 0..29 and the next counter for
        // 30..59, so consecutive counters cover the list with no overlap or gap.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.CATALOGUE, getDefaultParamSetters(appVersion))
                .putParam("from", from)
                .putParam("to", (from + pageSize) - 1);
        // catalogInfo must be non-null because its fields are read directly. Its paidTypes may be
        // null or empty, and setPaidTypes then adds nothing.
        setPaidTypes(requestBuilder, catalogInfo.paidTypes);
        // Each boolean filter below is added only when true, so false is expressed by leaving the
        // parameter out.
        if (catalogInfo.allowDownload)
            requestBuilder.putParam("allow_download", catalogInfo.allowDownload);
        if (catalogInfo.allowSubtitles)
            requestBuilder.putParam("has_subtitles", catalogInfo.allowSubtitles);
        // Localization goes out as the int 1, while download and subtitles send the boolean
        // itself, which is always true at that point.
        if (catalogInfo.allowLocalization)
            requestBuilder.putParam("has_localization", 1);
        // Each country id becomes its own "country" parameter, so {3, 8} adds two. An empty or
        // null list adds none.
        if (!ArrayUtils.isEmpty(catalogInfo.countries)) {
            for (int countryId : catalogInfo.countries) {
                requestBuilder.putParam("country", countryId);
            }
        }
        // Zero and negative localization ids count as not set and are left out.
        if (catalogInfo.localizationID > 0)
            requestBuilder.putParam("localization", catalogInfo.localizationID);
        if (catalogInfo.sort != null)
            requestBuilder.putParam("sort", catalogInfo.sort);
        // Genre ids are sent only when the list is non-empty and holds neither 0 nor -1. Otherwise
        // the category is used instead, and only when it is positive. Genre and category never go
        // out together.
        if (!ArrayUtils.isEmpty(catalogInfo.genres) && ArrayUtils.indexOf(catalogInfo.genres, 0) < 0
                && ArrayUtils.indexOf(catalogInfo.genres, -1) < 0) {
            for (int genreId : catalogInfo.genres) {
                requestBuilder.putParam("genre", genreId);
            }
        } else {
            if (catalogInfo.category > 0)
                requestBuilder.putParam("category", catalogInfo.category);
        }
        // The two years are checked separately, so a range open at one end is possible: startYear
        // 2000 with endYear 0 sends only year_from.
        if (catalogInfo.startYear > 0)
            requestBuilder.putParam("year_from", catalogInfo.startYear);
        if (catalogInfo.endYear > 0)
            requestBuilder.putParam("year_to", catalogInfo.endYear);

        // These four flags follow the same rule as the ones above: true adds the parameter and
        // false leaves it out.
        if (catalogInfo.uhdAvailable) requestBuilder.putParam("uhd_available", catalogInfo.uhdAvailable);
        if (catalogInfo.hdr10Available) requestBuilder.putParam("hdr10_available", catalogInfo.hdr10Available);
        if (catalogInfo._3DAvailable) requestBuilder.putParam("3d_available", catalogInfo._3DAvailable);
        if (catalogInfo._5_1Available) requestBuilder.putParam("has_5_1", catalogInfo._5_1Available);

        // fields is added last. The answer is mapped to CardlistContent, the class this parameter
        // is built from.
        requestBuilder.putParam("fields", FieldsParameterBuilder.getFieldsParameter(CardlistContent.class));

        final MapiArrayRequest<CardlistContent> request = new MapiArrayRequest<>(requestBuilder, cacheManager, CardlistContent.class);
        return IviHttpRequester.getWithRx(request);
    }

    public static Observable<RequestResult<Video[]>> videosFromCompilationRx(final int appVersion, final int hru,
                                                                              final int season, final int from, final int to,
                                                                              final boolean fake, final ICacheManager cacheManager) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.VIDEO_FROM_COMPILATION, getDefaultParamSetters(appVersion))
                .putParam("id", hru);
        // season is left out when it equals INVALID_ID. mark_as_purchased is always true here,
        // unlike videosFromCompilation.
        if (season != INVALID_ID) {
            requestBuilder.putParam("season", season);
        }
        requestBuilder.putParam("from", from);
        requestBuilder.putParam("to", to);
        requestBuilder.putParam("fake", fake);
        requestBuilder.putParam("mark_as_purchased", true);
        requestBuilder.putParam("fields", FieldsParameterBuilder.getFieldsParameter(Video.class));
        // The answer maps to an array of Video, the same class used for fields. The range from..to
        // is passed through unchanged.
        final MapiArrayRequest<Video> request = new MapiArrayRequest<>(requestBuilder, cacheManager, Video.class);
        return IviHttpRequester.getWithRx(request);
    }

    @Deprecated
    public static Video[] videosFromCompilation(int appVersion, int compilationId, int seasonNumber, int from, int to,
                                                 boolean fake) throws IOException {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.VIDEO_FROM_COMPILATION, getDefaultParamSetters(appVersion))
                .putParam("id", compilationId)
                .putParam("from", from)
                .putParam("to", to)
                .putParam("fake", fake)
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(Video.class));
        // season is left out when it equals INVALID_ID.
        if (seasonNumber != Requester.INVALID_ID) {
            requestBuilder.putParam("season", seasonNumber);
        }
        // requestTypedArray maps directly to Video[], with no cache and no error listener.
        return IviHttpRequester.requestTypedArray(requestBuilder, Video.class);
    }

    public static void setRating(int appVersion, int id, int ratingCriterionId, int rating, boolean isVideo) {
        final String url = isVideo ? MapiUrls.RATE_VIDEO_SET : MapiUrls.RATE_COMPILATION_SET;
        // The URL is chosen by isVideo. id and rate are sent for both kinds.
        final RequestBuilder requestBuilder = new RequestBuilder(url, getDefaultParamSetters(appVersion))
                .putParam("id", id)
                .putParam("rate", rating);
        // criterion_id is sent only when positive. The call blocks, and the response is not read.
        if (ratingCriterionId > 0) {
            requestBuilder.putParam("criterion_id", ratingCriterionId);
        }
        IviHttpRequester.requestPost(requestBuilder);
    }

    public static Observable<RequestResult<ContentRatingData>> getRating(final int appVersion, final int id, final boolean isVideo, final ICacheManager cacheManager) {
        // Reads the rating for one item from the URL chosen by isVideo, mapped through the
        // caller's cache manager.
        final String url = isVideo ? MapiUrls.RATE_VIDEO_GET : MapiUrls.RATE_COMPILATION_GET;
        final RequestBuilder requestBuilder = new RequestBuilder(url, getDefaultParamSetters(appVersion))
                .putParam("id", id);
        final MapiRequest<ContentRatingData> request = new MapiRequest<>(requestBuilder, cacheManager, ContentRatingData.class);
        return IviHttpRequester.getWithRx(request);
    }

    public static Observable<RequestResult<PersonsPack[]>> getContentPersonsRx(final int appVersion, final int id, final boolean isVideo, final ICacheManager cacheManager) {
        // Same URL choice pattern as getRating. fields comes from PersonsPack, and the answer is
        // an array of those packs.
        final String url = isVideo ? MapiUrls.VIDEO_PERSONS : MapiUrls.COMPILATION_PERSONS;
        final RequestBuilder requestBuilder = new RequestBuilder(url, getDefaultParamSetters(appVersion))
                .putParam("id", id)
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(PersonsPack.class));
        MapiArrayRequest<PersonsPack> request = new MapiArrayRequest<>(requestBuilder, cacheManager, PersonsPack.class);
        return IviHttpRequester.getWithRx(request);
    }

    public static Observable<RequestResult<Promo[]>> getPromoRx(final int appVersion, final int from, final int to, final ICacheManager cache) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.PROMO, getDefaultParamSetters(appVersion))
                .putParam("from", from)
                .putParam("to", to)
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(Promo.class));
        // Once the promo list has loaded, each promo may trigger one more blocking request on the
        // same thread (see getContentForSeasonPromo). An IOException from it fails the whole promo
        // request.
        final MapiArrayRequest<Promo> request = new MapiArrayRequest<Promo>(requestBuilder, cache, Promo.class) {
            @Override
            public Promo[] doRequest(RequestRetrier.ErrorListener errorListener) throws IOException {
                // The promo list is loaded by the normal array request first. Season promos are
                // enriched only after it returns.
                final Promo[] result = super.doRequest(errorListener);
                if (!ArrayUtils.isEmpty(result)) {
                    // Each promo is changed in place, so the array returned below already holds
                    // the enriched objects. A promo that is not a season promo passes through
                    // untouched.
                    for (Promo promo : result)
                        getContentForSeasonPromo(appVersion, cache, promo);
                }
                return result;
            }
        };
        return IviHttpRequester.getWithRx(request);
    }

    @Deprecated
    public static Category[] getCategories(int appVersion, ICache cache) throws IOException {
        RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.CATEGORIES, getDefaultParamSetters(appVersion));
        // The cache is read first, and the network is used only on a miss. Genres for which
        // Genre.isEro is true are removed before saving, so the cached array is already filtered.
        // A null response is not cached, and null is returned.
        Category[] categories = cache.getCachedArray(requestBuilder.keyForCache(), Category.class);
        if (categories == null) {
            categories = IviHttpRequester.requestTypedArray(requestBuilder, Category.class);
            if (categories != null) {
                for (Category category : categories) {
                    if (category.genres != null) {
                        // The list is sized to the original genre count, an upper bound, because
                        // filtering can only shrink it.
                        final ArrayList<Genre> noErotics = new ArrayList<>(category.genres.length);
                        for (Genre genre : category.genres) {
                            if (!Genre.isEro(genre.id)) {
                                noErotics.add(genre);
                            }
                        }
                        // The category's genre array is replaced with the filtered copy. For three
                        // genres where isEro is true for one, two remain.
                        category.genres = ArrayUtils.toArray(noErotics);
                    }
                }
                // The cache key is computed again from the same builder, so read and write use the
                // same key.
                cache.saveObject(requestBuilder.keyForCache(), categories, Category.class);
            }
        }
        return categories;
    }

    public static Observable<RequestResult<Category[]>> getCategoriesRx(int appVersion, ICacheManager cacheManager) {
        RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.CATEGORIES, getDefaultParamSetters(appVersion));
        MapiArrayRequest<Category> request = new MapiArrayRequest<>(requestBuilder, cacheManager, Category.class);
        return IviHttpRequester.getWithRx(request);
    }

    @Deprecated
    public static Country[] getCountries(int appVersion, ICache cache) throws IOException {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.COUNTRIES, new AppVersionSetter(appVersion));
        // Only a non-null country array is cached. The request carries only the app version, with
        // no session.
        String key = requestBuilder.keyForCache();
        // A cached array is returned at once, and no request is made.
        Country[] countries = cache.getCachedArray(key, Country.class);
        if (countries == null) {
            final ResponseData responseData = IviHttpRequester.requestGetStream(requestBuilder);
            // The answer is a CountryList wrapper. Only its country array is returned and cached,
            // so the cache holds Country[] and not the wrapper.
            final CountryList countryList = IviHttpRequester.getResponseObject(responseData, CountryList.class, null);
            if (countryList != null) {
                countries = countryList.getCountries();
                if (countries != null) {
                    cache.saveObject(key, countries, Country.class);
                }
            }
        }
        return countries;
    }

    public static Observable<RequestResult<CountryList>> getCountriesRx(int appVersion, ICacheManager cacheManager) {
        // The Rx form uses all default setters and emits the CountryList wrapper. The blocking
        // form sends only the app version and returns the bare array.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.COUNTRIES, getDefaultParamSetters(appVersion));
        final MapiRequest<CountryList> request = new MapiRequest<>(requestBuilder, cacheManager, CountryList.class);
        return IviHttpRequester.getWithRx(request);
    }

    @Deprecated
    public static boolean resetPassword(int appVersion, String userId, RequestRetrier.ErrorListener errorListener, String screenTitle)
            throws IOException {
        // userId is sent under "email" and screenTitle under "device". The result is what
        // isResponseResultOk decides for the answer, with the built URL and the error listener
        // passed on.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.RESET_PASSWORD, getDefaultParamSetters(appVersion))
                .putParam("email", userId)
                .putParam("device", screenTitle);
        return IviHttpRequester.isResponseResultOk(IviHttpRequester.requestPost(requestBuilder), requestBuilder.build(), errorListener);
    }

    @Deprecated
    public static boolean requestEmailConfirmation(int appVersion, boolean goToAccount, boolean sendPasswordToEmail,
                                                    RequestRetrier.ErrorListener errorListener, String screenTitle) throws IOException {
        // Both booleans go out as 1 or 0, not as boolean values, so true, false sends user_popup 1
        // and set_password 0.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.EMAIL_CONFIRMATION, getDefaultParamSetters(appVersion))
                .putParam("device", screenTitle)
                .putParam("user_popup", goToAccount ? 1 : 0)
                .putParam("set_password", sendPasswordToEmail ? 1 : 0);
        return IviHttpRequester.isResponseResultOk(IviHttpRequester.requestPost(requestBuilder), requestBuilder.build(), errorListener);
    }

    @Deprecated
    public static BindContactBeginRequestResult requestBindEmailBegin(int appVersion, String email,
                                                                       RequestRetrier.ErrorListener errorListener, String screenTitle)
            throws IOException {
        // Starts email binding with the default setters. The answer is mapped to the binding
        // result model with the caller's listener.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.EMAIL_BIND_BEGIN, getDefaultParamSetters(appVersion))
                .putParam("device", screenTitle)
                .putParam("email", email);
        final ResponseData responseData = IviHttpRequester.requestPost(requestBuilder);
        return IviHttpRequester.getResponseObject(responseData, BindContactBeginRequestResult.class, errorListener);
    }

    @Deprecated
    public static boolean requestBindContactConfirm(int appVersion, String confirm, boolean isEmail,
                                                     RequestRetrier.ErrorListener errorListener) throws IOException {
        // isEmail only picks the URL. In both cases the code is sent under "code" with the master
        // session setters.
        final String url = (isEmail) ? MapiUrls.EMAIL_BIND_CONFIRM : MapiUrls.PHONE_BIND_CONFIRM;
        final RequestBuilder requestBuilder = new RequestBuilder(url, getMasterParamSetters(appVersion))
                .putParam("code", confirm);
        return IviHttpRequester.isResponseResultOk(IviHttpRequester.requestPost(requestBuilder), requestBuilder.build(), errorListener);
    }

    @Deprecated
    public static BindContactBeginRequestResult requestBindPhoneBegin(int appVersion, String phoneNumber, String password,
                                                                       RequestRetrier.ErrorListener errorListener, String screenTitle)
            throws IOException {
        // Uses the master session setters. The email binding start uses the default ones, so the
        // two start calls can run under different sessions.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.PHONE_BIND_BEGIN, getMasterParamSetters(appVersion))
                .putParam("device", screenTitle)
                .putParam("phone", phoneNumber)
                .putParam("password", password);
        final ResponseData responseData = IviHttpRequester.requestPost(requestBuilder);
        return IviHttpRequester.getResponseObject(responseData, BindContactBeginRequestResult.class, errorListener);
    }

    /**
     * from is sent when it is 0 or more. to is sent only when it is above 0.
     */
    public static Observable<RequestResult<LastWatchedVideo[]>> getLastWatchedItemsRx(final int appVersion, final int from,
                                                                                       final int to, final ICacheManager cacheManager) {
        // Both limits are optional: from -1 together with to 0 sends neither and leaves the range
        // to the server.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.LAST_WATCHED_ITEMS, getDefaultParamSetters(appVersion));
        if (from >= 0) {
            requestBuilder.putParam("from", from);
        }
        if (to > 0) {
            requestBuilder.putParam("to", to);
        }
        final MapiArrayRequest<LastWatchedVideo> request = new MapiArrayRequest<>(requestBuilder, cacheManager,
                LastWatchedVideo.class);
        return IviHttpRequester.getWithRx(request);
    }

    /**
     * The result must be non-null; its error message is logged even when it is null.
     */
    public static ResponseData sendGrootTrack(String body) throws IOException {
        final ResponseData result = IviHttpRequester.requestPost("http://track.service.example/track", body, "application/json");
        L.d(new Object[]{LOG_TAG_GROOT_TRACK_RESULT, result.getErrorMessage()});
        return result;
    }

    public static ResponseData sendRocket(String body) throws IOException {
        // Delegates to the two-argument form with a fixed event endpoint.
        return sendRocket(body, "http://events.service.example/event/");
    }

    /**
     * An error is only logged; the response is returned either way.
     */
    public static ResponseData sendRocket(String body, String url) throws IOException {
        // The body is sent as JSON text to the caller's URL without any setters, so no session or
        // app version goes with it.
        final ResponseData result = IviHttpRequester.requestPost(url, body, "application/json");
        final String error = result.getErrorMessage();
        if (error != null) {
            L.d(TAG_ROCKET, "error=", error);
        }
        return result;
    }

    public static void sendCpa(RequestBuilder requestBuilder) throws IOException {
        // The caller supplies the whole RequestBuilder, setters included. The response is not
        // returned, so the caller learns of failure only through an IOException.
        L.d(LOG_TAG_RESPONSE_CPA, IviHttpRequester.requestGetStream(requestBuilder));
    }

    /**
     * Delegates with fake set to false.
     */
    public static Observable<RequestResult<VideoWatchtime>> getVideoWatchTimeRx(final int appVersion, final int videoId) {
        return getVideoWatchTimeRx(appVersion, videoId, false);
    }

    public static Observable<RequestResult<VideoWatchtime>> getVideoWatchTimeRx(final int appVersion, final int videoId, final boolean fake) {
        // The video id is sent as "id" together with fake, on the same URL that
        // getWatchTimeForContentRx uses for several ids.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.VIDEO_WATCHTIME, getDefaultParamSetters(appVersion))
                .putParam("id", videoId)
                .putParam("fake", fake);
        // MapiRequest gets a null cache manager here, while the compilation watch time calls pass
        // the caller's.
        final MapiRequest<VideoWatchtime> request = new MapiRequest<>(requestBuilder, null, VideoWatchtime.class);
        return IviHttpRequester.getWithRx(request);
    }

    public static Observable<RequestResult<CompilationWatchtime[]>> getCompilationWatchTimeRx(final int appVersion, final int id,
                                                                                               final ICacheManager cacheManager) {
        // Delegates with fake set to false.
        return getCompilationWatchTimeRx(appVersion, id, false, cacheManager);
    }

    public static Observable<RequestResult<CompilationWatchtime[]>> getCompilationWatchTimeRx(final int appVersion, final int id,
                                                                                               final boolean fake, final ICacheManager cacheManager) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.COMPILATION_WATCHTIME, getDefaultParamSetters(appVersion))
                .putParam("id", id)
                .putParam("fake", fake);

        // The answer is an array with one entry per watch time. Entries are not filtered here,
        // unlike in getCompilationWatchtimes.
        final MapiArrayRequest<CompilationWatchtime> request = new MapiArrayRequest<>(requestBuilder, cacheManager, CompilationWatchtime.class);
        return IviHttpRequester.getWithRx(request);
    }

    /**
     * Shared zero-length result, returned instead of null.
     */
    private static final CompilationWatchtime[] EMPTY_COMPILATION_WATCHTIMES = new CompilationWatchtime[]{};

    @Deprecated
    public static CompilationWatchtime[] getCompilationWatchtimes(int appVersion, int compilationId) throws IOException {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.COMPILATION_WATCHTIME, getDefaultParamSetters(appVersion))
                .putParam("id", Integer.valueOf(compilationId));

        // The full array is read first and filtered only after it arrives.
        final CompilationWatchtime[] watchtimes = IviHttpRequester.requestTypedArray(requestBuilder, CompilationWatchtime.class);

        if (watchtimes != null) {
            final Collection<CompilationWatchtime> result = new ArrayList<>(watchtimes.length);
            for (CompilationWatchtime watch : watchtimes) {
                // Example: for compilationId 5, entries {compilation 5, id 3}, {compilation 5, id
                // 0} and {compilation 7, id 2} keep only the first.
                if ((watch.compilation == compilationId) && (watch.id > 0)) result.add(watch);
            }

            // A response where every entry is filtered out gives a new empty array, not the shared
            // constant.
            return result.toArray(new CompilationWatchtime[result.size()]);
        }

        return EMPTY_COMPILATION_WATCHTIMES;
    }

    public static Property[] getVideoProperties(int appVersion, int video_id) throws IOException {
        // Both property calls share requestProperties and differ only in the URL constant.
        return requestProperties(appVersion, MapiUrls.VIDEO_PROPERTIES, video_id);
    }

    public static Property[] getCompilationProperties(int appVersion, int id) throws IOException {
        return requestProperties(appVersion, MapiUrls.COMPILATION_PROPERTIES, id);
    }

    @Deprecated
    public static SupportInfo getSupportInfo(int appVersion, ICache cache) throws IOException {
        // Carries the same parameters as getDefaultParamSetters, with app_version added by hand.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.SUPPORT_PHONE, SESSION_SETTER,
                ParamNames.USER_AB_BUCKET_SETTER);
        // app_version is added as a plain parameter after the setters, while other calls get it
        // from AppVersionSetter. The same key therefore reaches the request by another route.
        requestBuilder.putParam("app_version", appVersion);
        final ResponseData responseData = IviHttpRequester.requestGetStream(requestBuilder);
        return IviHttpRequester.getResponseObject(responseData, SupportInfo.class, null);
    }

    public static Observable<RequestResult<SupportInfo>> getSupportInfoRx(final int appVersion, final ICacheManager cacheManager) {
        // The Rx form uses getDefaultParamSetters and goes through getWithRxNoCache, although a
        // cache manager is handed to MapiRequest.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.SUPPORT_PHONE, getDefaultParamSetters(appVersion));
        final MapiRequest<SupportInfo> request = new MapiRequest<>(requestBuilder, cacheManager, SupportInfo.class);
        return IviHttpRequester.getWithRxNoCache(request);
    }

    public static Observable<RequestResult<NotificationsCount>> getNotificationsCountRx(final int appVersion, final int type) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.NOTIFICATIONS_COUNT, getDefaultParamSetters(appVersion))
                .putParam("type", type);
        // MapiRequest gets a null cache manager and a false fourth argument, and the count goes
        // through getWithRxNoCache.
        final MapiRequest<NotificationsCount> request = new MapiRequest<>(requestBuilder, null, NotificationsCount.class, false);
        return IviHttpRequester.getWithRxNoCache(request);
    }

    public static Observable<RequestResult<Notification[]>> getNotificationsRx(final int appVersion, final int type, final ICacheManager cacheManager) {
        // The type is sent unchanged. MapiArrayRequest gets the cache manager and a false fourth
        // argument, and the call uses the no-cache path.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.NOTIFICATIONS, getDefaultParamSetters(appVersion))
                .putParam("type", type);
        final MapiArrayRequest<Notification> request = new MapiArrayRequest<>(requestBuilder, cacheManager, Notification.class, false);
        return IviHttpRequester.getWithRxNoCache(request);
    }

    /**
     * The first builder only produces a complete URL string holding type, ids and default params.
     * That string becomes the URL of a second builder without setters, which is then posted. An
     * empty ids array sends only the type.
     */
    public static void readNotifications(int appVersion, int type, String[] ids) throws IOException {
        final RequestBuilder paramsBuilder = new RequestBuilder(MapiUrls.NOTIFICATIONS_READ, getDefaultParamSetters(appVersion))
                .putParam("type", type);
        // ids must be non-null. Each element becomes its own "id" parameter, so {"a", "b"} adds
        // two.
        for (String id : ids) {
            paramsBuilder.putParam("id", id);
        }
        // build() fixes every parameter into the string at this point, so the second builder
        // carries them without setters of its own.
        final String params = paramsBuilder.build();
        final RequestBuilder requestBuilder = new RequestBuilder(params);
        // The response is discarded, so only an IOException reports a failure to the caller.
        IviHttpRequester.requestPost(requestBuilder);
    }

    public static Observable<RequestResult<NotificationsControlData[]>> loadNotificationsSettingsRx(final int appVersion, final ICacheManager cacheManager) {
        // The settings list is read with the default setters through getWithRxNoCache, although a
        // cache manager is given.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.NOTIFICATIONS_CONTROL_LIST, getDefaultParamSetters(appVersion));
        final MapiArrayRequest<NotificationsControlData> request = new MapiArrayRequest<>(requestBuilder, cacheManager, NotificationsControlData.class);
        return IviHttpRequester.getWithRxNoCache(request);
    }

    public static Observable<RequestResult<Boolean>> saveNotificationsSettings(int appVersion, int pushCategoryId, int deliveryMethodId, int enable) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.NOTIFICATIONS_CONTROL, getDefaultParamSetters(appVersion))
                .putParam("message_category_id", pushCategoryId)
                .putParam("delivery_category_id", deliveryMethodId);

        // Category ids and default params are already inside the URL string built here. Only
        // "state" is added on the second builder.
        final RequestBuilder builder = new RequestBuilder(requestBuilder.build())
                .putParam("state", enable);

        // This goes through getWithRx, while most other simple posts in this class use
        // getWithRxNoCache.
        final MapiSimplePostRequest request = new MapiSimplePostRequest(builder);
        return IviHttpRequester.getWithRx(request);
    }

	/**
	 * Returns a new array on each call, holding the app version, user session and AB bucket
	 * setters.
	 */
	public static RequestBuilder.RequestParamSetter[] getDefaultParamSetters(int appVersion) {
		return new RequestBuilder.RequestParamSetter[]{new AppVersionSetter(appVersion), SESSION_SETTER, ParamNames.USER_AB_BUCKET_SETTER};
	}

	/**
	 * The same set as getDefaultParamSetters, with the master session in place of the user
	 * session. The contact binding confirmation and the phone binding start use it.
	 */
	public static RequestBuilder.RequestParamSetter[] getMasterParamSetters(int appVersion) {
		return new RequestBuilder.RequestParamSetter[]{new AppVersionSetter(appVersion), MASTER_SESSION_SETTER, ParamNames.USER_AB_BUCKET_SETTER};
	}

    public static void checkErrors(ErrorObject responses, String callName) {
        // Forwards to the helper with a null error listener, so this path never reports to a
        // listener.
        IviHttpRequester.checkErrors(responses, callName, null);
    }


    public static VersionInfo getVersionInfo(int appVersion, String uid) throws IOException {
        // Only app version and uid are sent, with no session or AB bucket, so this call works
        // before sSessionProvider is set.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.APP_VERSION_INFO, new AppVersionSetter(appVersion))
                .putParam("uid", uid);
        final ResponseData responseData = IviHttpRequester.requestGetStream(requestBuilder);
        return IviHttpRequester.getResponseObject(responseData, VersionInfo.class, null);
    }

    public static Observable<RequestResult<CollectionInfo>> getCollectionInfoRx(final int appVersion, int id, final ICacheManager cacheManager) {
        // Asks for one collection by id with the CollectionInfo fields and maps it through the
        // caller's cache manager.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.COLLECTION_INFO, getDefaultParamSetters(appVersion))
                .putParam("id", id)
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(CollectionInfo.class));
        final MapiRequest<CollectionInfo> request = new MapiRequest<>(requestBuilder, cacheManager, CollectionInfo.class);
        return IviHttpRequester.getWithRx(request);
    }

    /**
     * Emits every collection from the list request twice: first as it came, then as a copy whose
     * first content page (page 0, pageSize items) has been loaded. A missing result is turned into
     * an API exception first. At both levels, results that are not SuccessResult instances are
     * dropped. The sort argument only reaches the list request. Each collection's content request
     * is sorted by requestedKey, and that is also the value stored in CollectionInfo.Sort.
     */
    public static Observable<RequestResult<CollectionInfo>> getCollectionsByOneRx(final int appVersion, final int from, final int to, final String scenario,
                                                                                   final CharSequence sort, final int category, final int[] genres,
                                                                                   final ContentPaidType[] paidTypes, ICacheManager cacheManager,
                                                                                   final String requestedKey, final int pageSize, final int contentId,
                                                                                   final int compilationId, final boolean purchasable) {
        // All filters go into the list request. contentId and compilationId are handed on, and
        // createCollectionsRequestBuilder sends at most one of them.
        RequestBuilder requestBuilder = createCollectionsRequestBuilder(appVersion, from, to, scenario, sort, category, genres, paidTypes, contentId, compilationId, purchasable);
        MapiArrayRequest<CollectionInfo> collectionInfoRequest = new MapiArrayRequest<>(requestBuilder, cacheManager, CollectionInfo.class);
        // Order matters here. Row indexes are applied to the whole array before it is split into
        // one result per collection, so each item keeps its position in the response.
        // applyCollectionParams then stores the query settings on each CollectionInfo, so later
        // page loads through loadCollectionRx(CollectionInfo, ...) rebuild the same query.
        return IviHttpRequester.getWithRx(collectionInfoRequest)
                .compose(RxUtils.throwApiExceptionIfNoResult())
                .filter(r -> r instanceof SuccessResult)
                .doOnNext(r -> applyCollectionsIndexes(r))
                .flatMap(r -> IviHttpRequester.getSameTypeObservableFromArray(r, (CollectionInfo[]) r.get()))
                .doOnNext(r -> applyCollectionParams((CollectionInfo) r.get(), scenario, category, genres, paidTypes, requestedKey, pageSize))
                .flatMap(r -> Observable.merge(
                        Observable.just(r),
                        Observable.just(r)
                                .flatMap(collectionInfoResult -> {
                                    // The first page is requested as page 0 with no extra params.
                                    // Later pages come from loadCollectionRx(CollectionInfo, ...),
                                    // which also adds the collection's extendParams.
                                    final RequestBuilder contentRequestBuilder = createCollectionRequestBuilder(0, appVersion,
                                            ((CollectionInfo) collectionInfoResult.get()).id,
                                            pageSize, paidTypes, scenario, requestedKey, genres, category, null);
                                    MapiArrayRequest<CardlistContent> mapiArrayRequestCardlistContent =
                                            new MapiArrayRequest<>(contentRequestBuilder, cacheManager, CardlistContent.class);
                                    // The second argument tells the content request whether the
                                    // collection list itself came from cache.
                                    return IviHttpRequester.getWithRx(mapiArrayRequestCardlistContent, r instanceof CachedResult)
                                            .compose(RxUtils.throwApiExceptionIfNoResult())
                                            .filter(r2 -> r2 instanceof SuccessResult)
                                            .map(r2 -> {
                                                // The copy is filled instead of the emitted
                                                // instance, so addContent and the page fields do not
                                                // change the bare item already sent downstream.
                                                CollectionInfo collectionInfo = Copier.cloneObject((CollectionInfo) collectionInfoResult.get(), CollectionInfo.class);
                                                // The filter above lets only SuccessResult through,
                                                // so get() holds the page array here. It may still
                                                // be empty, which the check below handles.
                                                CardlistContent[] content = (CardlistContent[]) r2.get();
                                                // An empty first page marks the collection as having
                                                // nothing more to load. Otherwise page 0 is recorded
                                                // as loaded, and the next loadCollectionRx call asks
                                                // for page 1.
                                                if (ArrayUtils.isEmpty(content)) {
                                                    collectionInfo.CanLoadElse = false;
                                                } else {
                                                    collectionInfo.addContent(content);
                                                    collectionInfo.LastLoadedPage = 0;
                                                }
                                                // The combined result is mem-cached only when both
                                                // parts were. It counts as cached when the
                                                // collection list was, and as fresh otherwise, even
                                                // if only the content came from cache.
                                                if (r2 instanceof MemCachedResult && collectionInfoResult instanceof MemCachedResult) {
                                                    return new MemCachedResult<>(collectionInfo);
                                                } else if (collectionInfoResult instanceof CachedResult) {
                                                    return new CachedResult<>(collectionInfo);
                                                } else {
                                                    return new SuccessResult<>(collectionInfo);
                                                }
                                            });
                                })));
    }

    /**
     * Loads one page of an already known collection. No request is made, and an empty result is
     * returned, in three cases: a load is in progress, the page is not beyond both LastLoadedPage
     * and LoadingPage, or CanLoadElse is false. This method only reads those fields. The caller
     * has to set IsLoading, LoadingPage and LastLoadedPage around the call, or the guard lets the
     * same page through again.
     */
    public static Observable<RequestResult<CardlistContent[]>> loadCollectionRx(final CollectionInfo collectionInfo, final int page,
                                                                                 final int appVersion, final boolean preorderable, ICacheManager cacheManager) {
        if (!collectionInfo.IsLoading && collectionInfo.LastLoadedPage < page && collectionInfo.LoadingPage < page && collectionInfo.CanLoadElse) {
            final RequestBuilder requestBuilder = createCollectionRequestBuilder(collectionInfo, page, appVersion);
            // withpreorderable is added after the parameters restored from collectionInfo, so it
            // comes in addition to the stored filters.
            if (preorderable) requestBuilder.putParam("withpreorderable", 1);
            final MapiArrayRequest<CardlistContent> requestArray = new MapiArrayRequest<>(requestBuilder, cacheManager, CardlistContent.class);
            // Errors are passed on after a call stack is logged. This method does not touch the
            // paging fields on collectionInfo, whatever the outcome.
            return IviHttpRequester.getWithRx(requestArray)
                    .doOnError(throwable -> Tracer.logCallStack("error inside loadCollectionInfoRx"));
        }
        return RxUtils.getEmptyResult();
    }

    public static Observable<RequestResult<CardlistContent[]>> loadCollectionRx(final int appVersion, final int collectionId, final Map params,
                                                                                 final int from, final int to, final boolean preorderable,
                                                                                 final ICacheManager cacheManager) {
        // Uses the full CardlistContent field set. The caller's params are added after id, range
        // and fields.
        RequestBuilder requestBuilder = getCollectionBuilder(appVersion, collectionId, from, to);
        requestBuilder.putParams(params);
        // Unlike the CollectionInfo overload, this one has no loading guard: every call sends a
        // request.
        if (preorderable) requestBuilder.putParam("withpreorderable", 1);
        MapiArrayRequest<CardlistContent> request = new MapiArrayRequest<>(requestBuilder, cacheManager, CardlistContent.class);
        return IviHttpRequester.getWithRx(request);
    }

    public static Observable<RequestResult<CollectionInfo[]>> getCollectionsByContentIdRx(final int contentId, final int counter, final int pageSize,
                                                                                           final boolean showPurchasable, final int appVersion, ICacheManager cacheManager) {
        // Zero-based pages with an inclusive range: counter 3 with pageSize 10 gives from 30 and
        // to 39.
        final int from = counter * pageSize;
        RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.COLLECTIONS, getDefaultParamSetters(appVersion))
                .putParam("content_id", contentId)
                .putParam("from", from)
                .putParam("to", (from + pageSize) - 1)
                .putParam("purchasable", showPurchasable)
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(CollectionInfo.class));
        // purchasable is sent as a boolean, and the answer is mapped to an array of
        // CollectionInfo.
        MapiArrayRequest<CollectionInfo> request = new MapiArrayRequest<>(requestBuilder, cacheManager, CollectionInfo.class);
        return IviHttpRequester.getWithRx(request);
    }

    public static Observable<RequestResult<CollectionInfo[]>> getCollectionsRxFromTo(final Map params, final int from, final int to,
                                                                                      final int appVersion, final ICacheManager cacheManager) {
        RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.COLLECTIONS, getDefaultParamSetters(appVersion))
                .putParam("from", from)
                .putParam("to", to)
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(CollectionInfo.class));
        // The caller's map is added last, after range and fields.
        requestBuilder.putParams(params);
        MapiArrayRequest<CollectionInfo> request = new MapiArrayRequest<>(requestBuilder, cacheManager, CollectionInfo.class);
        return IviHttpRequester.getWithRx(request);
    }

    /**
     * Loads a collection page by page, starting with from..to, until a page comes back shorter
     * than pageSize. Only the result of the last request is emitted, because each full page is
     * replaced by the next request in the flatMap. With loadAll the requests ask only for the "id"
     * field.
     */
    public static Observable<RequestResult<CardlistContent[]>> loadCollectionRx(final int appVersion, final int collectionId, final int from, final int to,
                                                                                 final int pageSize, final boolean loadAll, final ICacheManager cacheManager) {
        // Checked by assertion: a positive collection id and an inclusive range that starts at 0
        // or later.
        Assert.assertTrue(collectionId > 0);
        Assert.assertTrue(from >= 0);
        Assert.assertTrue(from <= to);
        // With loadAll only the id field is requested; otherwise the full CardlistContent fields
        // are.
        final RequestBuilder requestBuilder = loadAll ? getCollectionBuilderOnlyIds(appVersion, collectionId, from, to)
                : getCollectionBuilder(appVersion, collectionId, from, to);
        MapiArrayRequest<CardlistContent> mapiArrayRequest = new MapiArrayRequest<>(requestBuilder, cacheManager, CardlistContent.class);
        return IviHttpRequester.getWithRx(mapiArrayRequest)
                .flatMap(r -> {
                    // get() may be null or empty. ArrayUtils.isEmpty treats both the same, so such
                    // a result ends the chain.
                    CardlistContent[] content = r.get();
                    // a full page means more items may follow, so the next page is requested
                    if (!ArrayUtils.isEmpty(content) && content.length == pageSize) {
                        // With from 0, to 19 and pageSize 20, twenty items lead to a request for
                        // 20..39, and so on. If the first range is shorter than pageSize, the
                        // length check can never match and no further page is requested.
                        return loadCollectionRx(appVersion, collectionId, to + 1, to + pageSize, pageSize, loadAll, cacheManager);
                    }
                    // A page shorter than pageSize, or an empty one, ends the chain and is emitted
                    // as it came.
                    return Observable.just(r);
                });
    }

    public static Observable<RequestResult<CollectionCount>> getCollectionSize(final int appVersion, final int collectionId,
                                                                                final ICacheManager cacheManager) {
        // Asks the catalog URL for the CollectionCount fields only, with no range, so the answer
        // is a count object and not content.
        RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.COLLECTION_CATALOG, getDefaultParamSetters(appVersion))
                .putParam("id", collectionId)
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(CollectionCount.class));
        // MapiRequest gets a false fourth argument, and the call goes through getWithRxNoCache, as
        // the notification count does.
        MapiRequest<CollectionCount> request = new MapiRequest<>(requestBuilder, cacheManager, CollectionCount.class, false);
        return IviHttpRequester.getWithRxNoCache(request);
    }

    private static RequestBuilder getCollectionBuilderOnlyIds(final int appVersion, final int collectionId, final int from, final int to) {
        // Same URL and range as getCollectionBuilder, but fields is the literal "id", so only ids
        // come back.
        return new RequestBuilder(MapiUrls.COLLECTION_CATALOG, getDefaultParamSetters(appVersion))
                .putParam("id", collectionId)
                .putParam("from", from)
                .putParam("to", to)
                .putParam("fields", "id");
    }

    private static RequestBuilder getCollectionBuilder(final int appVersion, final int collectionId, final int from, final int to) {
        // The full CardlistContent field set goes with the id and inclusive range.
        return new RequestBuilder(MapiUrls.COLLECTION_CATALOG, getDefaultParamSetters(appVersion))
                .putParam("id", collectionId)
                .putParam("from", from)
                .putParam("to", to)
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(CardlistContent.class));
    }

    /**
     * The request is always made. The result is true only when dateWatched is non-empty and the
     * server answered true; a null answer counts as false. No app version is sent.
     */
    public static boolean isUserPersonalizable(final CharSequence dateWatched, final RequestRetrier.ErrorListener errorListener) throws IOException {
        // Only session and AB bucket are set. The setter order differs from the other calls, but
        // each setter writes its own key.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.USER_IS_PERSONALIZABLE, ParamNames.USER_AB_BUCKET_SETTER, SESSION_SETTER);
        final ResponseData responseData = IviHttpRequester.requestGetStream(requestBuilder);
        Boolean allowsAmount = IviHttpRequester.getResponseObject(responseData, Boolean.class, errorListener);
        // Example: an empty dateWatched returns false even when the server said true, and a
        // non-empty date with a null answer also returns false.
        return (!TextUtils.isEmpty(dateWatched)) && allowsAmount != null && allowsAmount;
    }

    /**
     * The session comes from the argument, not from sSessionProvider. The history must be
     * non-empty, which is asserted. It is posted as a JSON array body, and the result is true only
     * when the response has no error message.
     */
    public static boolean sendWatchHistoryOffline(final int appVersion, final String session, final WatchHistoryOffline[] watchHistory) throws IOException {
        Assert.assertFalse(ArrayUtils.isEmpty(watchHistory));
        // Only the app version setter is used, so the session comes solely from the argument and
        // no AB bucket is sent.
        final RequestBuilder paramsBuilder = new RequestBuilder(MapiUrls.SEND_WATCH_HISTORY, new AppVersionSetter(appVersion));
        paramsBuilder.putParam("session", session);
        // The built string, session and app version included, becomes the URL of the post.
        final String params = paramsBuilder.build();
        // Jsoner.toArray with false turns the history into a JSON array, and its text is the body.
        final ResponseData data = IviHttpRequester.requestPost(params, Jsoner.toArray(watchHistory, false).toString(), "application/json");
        return null == data.getErrorMessage();
    }

    /**
     * A null or empty array sends nothing. Otherwise the history is posted as JSON text to the
     * builder's base URL, under a form content type.
     */
    public static void sendWatchHistory(final int appVersion, final WatchHistory[] watchHistory) throws IOException {
        if (!ArrayUtils.isEmpty(watchHistory)) {
            // The builder is made only to get its base URL. Only the value of getBaseUrl reaches
            // requestPost.
            final String base = new RequestBuilder(MapiUrls.SEND_WATCH_HISTORY, getDefaultParamSetters(appVersion)).getBaseUrl();
            IviHttpRequester.requestPost(base, WatchHistory.toJson(watchHistory).toString(), "application/x-www-form-urlencoded");
        }
    }

	@Deprecated
	public static boolean sendReportAProblem(final int appVersion, final String name, final String email, final String subject, final String body,
											 final String uid, final RequestRetrier.ErrorListener errorListener) throws IOException {
		RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.SUPPORT, getDefaultParamSetters(appVersion));

		// Sent as a GET with all fields as query parameters. Success is judged by
		// isResponseResultOk against MapiUrls.SUPPORT.
		final ResponseData responseData = IviHttpRequester.requestGetStream(requestBuilder.putParam("name", name)
				 .putParam("email", email)
				 .putParam("subject", subject)
				 .putParam("body", body)
				 .putParam("uid", uid), errorListener);
		// The check gets the bare URL constant, while checkCertificate passes the built URL.
		return IviHttpRequester.isResponseResultOk(responseData, MapiUrls.SUPPORT, errorListener);
    }

	public static Observable<RequestResult<Boolean>> sendReportAProblemRx(final int appVersion, final CharSequence name, final CharSequence email,
																		  final CharSequence subject, final CharSequence body, final CharSequence uid, final CharSequence master_uid) {
		RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.SUPPORT, getDefaultParamSetters(appVersion));
		// master_uid is the one field the blocking form lacks. All values are CharSequence and go
		// through MapiSimplePostRequest and getWithRx.
		requestBuilder.putParam("name", name)
				.putParam("email", email)
				.putParam("subject", subject)
				.putParam("body", body)
				.putParam("uid", uid)
				.putParam("master_uid", master_uid);
		return IviHttpRequester.getWithRx(new MapiSimplePostRequest(requestBuilder));
	}

	/**
	 * The full built URL, log included, goes to the debug log. The request itself posts the
	 * builder's parameters as a form body to the base URL.
	 */
	public static void postAppLog(final int appVersion, final String uuid, final String log) throws IOException {

        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.LOG_DEVICE_PROBLEM, getDefaultParamSetters(appVersion));

        requestBuilder.putParam("verimatrix_id", uuid);
        requestBuilder.putParam("log", log);

		L.d(LOG_TAG_INFO_URL, MapiUrls.LOG_DEVICE_PROBLEM, requestBuilder.build());
		String url = requestBuilder.getBaseUrl();
		// The URL passed here is the value of getBaseUrl, and the parameters, log included, go as
		// the form body built by buildPost.
		IviHttpRequester.requestPost(url, requestBuilder.buildPost(), "application/x-www-form-urlencoded");
    }

	public static WhoAmI checkWhoAmI(final int appVersion, final String file, final RequestRetrier.ErrorListener errorListener) throws IOException {

        // There is no session setter, so this request goes without the user session.
        RequestBuilder builder = new RequestBuilder(MapiUrls.CHECK_WHOAMI, new AppVersionSetter(appVersion), ParamNames.USER_AB_BUCKET_SETTER);
        new PlatformRetriever();
        // getPlatform is called statically, and a null platform leaves the parameter out.
        String platform = PlatformRetriever.getPlatform();

        if(platform!=null) builder.putParam("platform", platform);
        if(file!=null) {
            // file is expected to be a single "name=value" pair. "a=b" adds a=b. "a=b=c", "a" and
            // "a=" are all ignored, because split does not give exactly two parts; Java's split
            // drops the trailing empty string of "a=".
            final String[] strings = file.split("=");
            if (strings.length == 2) {
                builder.putParam(strings[0], strings[1]);
            }
        }
        // The caller's error listener goes to both the request and the mapping of WhoAmI.
        final ResponseData responseData = IviHttpRequester.requestGetStream(builder, errorListener);
        return IviHttpRequester.getResponseObject(responseData, WhoAmI.class, errorListener);
    }

    @Deprecated
    public static ProductOptions getSubscriptionOptions(int appVersion, RequestRetrier.ErrorListener errorListener, boolean changeCard) throws IOException {
        // The setters are spelled out by hand and match getDefaultParamSetters.
        RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_SUBSCRIPTION_OPTIONS, new AppVersionSetter(appVersion), SESSION_SETTER, ParamNames.USER_AB_BUCKET_SETTER);
        if(changeCard)
            requestBuilder.putParam("with_change_card", 1);

        // Renewals and long subscriptions are always requested. Only the change-card flag varies
        // between calls.
        requestBuilder.putParam("with_subscription_renewals", 1);
		requestBuilder.putParam("with_long_subscriptions", 1);
		final ResponseData responseData = IviHttpRequester.requestGetStream(requestBuilder, errorListener);
        ProductOptions productOptions = IviHttpRequester.getResponseObject(responseData, ProductOptions.class, errorListener);
        // A second blocking request for the current subscription runs only when options arrived.
        // If that subscription has a positive id, purchases is replaced by a one-element array
        // holding it.
        if (productOptions != null) {
            // The second call gets the same error listener, so its errors reach the caller's
            // listener too. An IOException from it ends the whole method, and the options read
            // above are lost.
            IviPurchase subscriptionInfo = getSubscriptionInfo(appVersion, errorListener);
            if (subscriptionInfo != null && subscriptionInfo.id > 0) productOptions.purchases = new IviPurchase[]{subscriptionInfo};
        }
        return productOptions;
    }

    public static Observable<RequestResult<ProductOptions>> getSubscriptionOptionsRx(final int appVersion, final boolean changeCard, ICacheManager cacheManager) {
        RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_SUBSCRIPTION_OPTIONS, new AppVersionSetter(appVersion), SESSION_SETTER, ParamNames.USER_AB_BUCKET_SETTER);
        if(changeCard)
            requestBuilder.putParam("with_change_card", 1);

        requestBuilder.putParam("with_subscription_renewals", 1);
		requestBuilder.putParam("with_long_subscriptions", 1);
        // Unlike the blocking form, no second request for the current subscription is made. The
        // options are emitted as the server sent them.
        final MapiRequest<ProductOptions> request = new MapiRequest<>(requestBuilder, cacheManager, ProductOptions.class);
        return IviHttpRequester.getWithRx(request);
    }

    @Deprecated
    public static IviPurchase getSubscriptionInfo(int appVersion, RequestRetrier.ErrorListener errorListener) throws IOException {
        // Plain read of the current subscription. getSubscriptionOptions calls it as its second
        // step.
        RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_SUBSCRIPTION_INFO, new AppVersionSetter(appVersion), SESSION_SETTER, ParamNames.USER_AB_BUCKET_SETTER);

        final ResponseData responseData = IviHttpRequester.requestGetStream(requestBuilder, errorListener);
        return IviHttpRequester.getResponseObject(responseData, IviPurchase.class, errorListener);
    }

    public static Observable<RequestResult<IviPurchase>> getSubscriptionInfoRx(final int appVersion, ICacheManager cacheManager) {
        // Same setters as the blocking form, mapped through MapiRequest with the caller's cache
        // manager.
        RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_SUBSCRIPTION_INFO, new AppVersionSetter(appVersion), SESSION_SETTER, ParamNames.USER_AB_BUCKET_SETTER);
        final MapiRequest<IviPurchase> request = new MapiRequest<>(requestBuilder, cacheManager, IviPurchase.class);
        return IviHttpRequester.getWithRx(request);
    }


    @Deprecated
    public static ProductOptions getSubscriptionOptions(int appVersion, RequestRetrier.ErrorListener errorListener) throws IOException {
        // Delegates without the change-card option.
        return getSubscriptionOptions(appVersion, errorListener, false);
    }

    @Deprecated
    public static ProductOptions getSubscriptionOptionsWithChangeCard(int appVersion, RequestRetrier.ErrorListener errorListener) throws IOException {
        // Delegates with the change-card option.
        return getSubscriptionOptions(appVersion, errorListener, true);
    }

    /**
     * Each non-null type is mapped by its enum ordinal into ParamNames.PARAMS_PAID_TYPE, so that
     * list must follow the enum order. An empty mapped name trips the assertion. One "paid_type"
     * parameter is added per type. Null or empty input adds nothing.
     */
    public static void setPaidTypes(final RequestBuilder builder, final ContentPaidType... types){
        if(!ArrayUtils.isEmpty(types)) {
            for(ContentPaidType type: types) {
                if(type!=null) {
                    // Example: a type whose ordinal is 2 sends the third entry of
                    // PARAMS_PAID_TYPE.
                    String ptype = ParamNames.PARAMS_PAID_TYPE.get(type.ordinal());
                    Assert.assertFalse(ptype.isEmpty());
                    builder.putParam("paid_type",ptype);
                }
            }
        }
    }

    public static Observable<RequestResult<Boolean>> savePaymentCredentialsRx(final int appVersion, final String email, final String phone) {
        // The payment credentials go through the default setters and a simple post on the no-cache
        // path.
        RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.SAVE_PAYMENT_CREDENTIALS, getDefaultParamSetters(appVersion));
        // Email wins when both are given. phone is sent only when email is null, and nothing is
        // sent when both are null.
        if (email != null)
            requestBuilder.putParam("email", email);
        else if (phone != null)
            requestBuilder.putParam("phone", phone);

        final MapiSimplePostRequest request = new MapiSimplePostRequest(requestBuilder);
        return IviHttpRequester.getWithRxNoCache(request);
    }

	public static Observable<RequestResult<BillingCredits>> getBillingResultCreditsRx(int appVersion, ICacheManager cacheManager) {
		// Reads the credit summary with the default setters into BillingCredits, using the
		// caller's cache manager.
		RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_SUMMARY_CREDITS, getDefaultParamSetters(appVersion));

		final MapiRequest<BillingCredits> request = new MapiRequest<>(requestBuilder, cacheManager, BillingCredits.class);
		return IviHttpRequester.getWithRx(request);
	}

	public static Observable<RequestResult<Boolean>> sendStatementRx(final int appVersion, final String month) {
		RequestBuilder paramsBuilder = new RequestBuilder(MapiUrls.BILLING_STATEMENT_REQUEST, getDefaultParamSetters(appVersion));

		// month is sent under "period" without any format check.
		paramsBuilder.putParam("period", month);
		MapiSimplePostRequest request = new MapiSimplePostRequest(paramsBuilder);
		return IviHttpRequester.getWithRxNoCache(request);
	}

	/**
	 * MemCachedResult is tested before CachedResult; swapping the two checks changes the outcome
	 * if one type extends the other. Any other source type, errors included, produces a
	 * SuccessResult.
	 */
	public static <T, D> RequestResult<D> getSameTypeRequestResult(RequestResult<T> from, D data) {
		RequestResult<D> result;
		if(from instanceof MemCachedResult) {
			result = new MemCachedResult<>(data);
		}
		else
		if(from instanceof CachedResult) {
			result = new CachedResult<>(data);
		}
		else {
			result = new SuccessResult<>(data);
		}
		return result;
	}

	public static Observable<RequestResult<IviPurchase[]>> getIviPurchasesRx(int appVersion, String contentTypes, ICacheManager cacheManager) {
		// The purchase list uses the default setters. object_type narrows it only when
		// contentTypes is non-empty.
		RequestBuilder builder = new RequestBuilder(MapiUrls.BILLING_USER_PURCHASES, getDefaultParamSetters(appVersion));

		// An empty contentTypes leaves object_type out.
		if (!TextUtils.isEmpty(contentTypes)) builder.putParam("object_type", contentTypes);
		final MapiArrayRequest<IviPurchase> reqproxy = new MapiArrayRequest<>(builder, cacheManager, IviPurchase.class);
		return IviHttpRequester.getWithRx(reqproxy);
	}

	@Deprecated
	public static BankCatalog getBankCatalog(final ICache cache) throws IOException {
		// The bank catalog request carries no setters, so it has no app version, session or AB
		// bucket.
		RequestBuilder reqbld = new RequestBuilder(MapiUrls.BANK_CATALOG);
		final ResponseData reqproxy = IviHttpRequester.requestGetStream(reqbld);
		return IviHttpRequester.getResponseObject(reqproxy, BankCatalog.class, null);
	}

	public static Observable<RequestResult<CategoryInfo>> getCategoryInfoRx(final int appVersion, final int id) {
		final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.CATEGORY_INFO, getDefaultParamSetters(appVersion))
				.putParam("id", id)
				.putParam("fields", FieldsParameterBuilder.getFieldsParameter(CategoryInfo.class));
		// MapiRequest gets a null cache manager, as in getGenreInfoRx.
		final MapiRequest<CategoryInfo> request = new MapiRequest<>(requestBuilder, null, CategoryInfo.class);
		return IviHttpRequester.getWithRx(request);
	}

	public static Observable<RequestResult<TvCategory[]>> getTvCategoriesRx(final int appVersion, final ICacheManager cacheManager) {
		// The TV category list uses only the default setters and maps to an array of TvCategory.
		final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.TV_CHANNELS_CATEGORIES, getDefaultParamSetters(appVersion));
		final MapiArrayRequest<TvCategory> request = new MapiArrayRequest<>(requestBuilder, cacheManager, TvCategory.class);
		return IviHttpRequester.getWithRx(request);
	}

	public static Observable<RequestResult<CategoryInfo>> getGenreInfoRx(final int appVersion, final int id) {
        // Unlike getCategoryInfoRx, no fields parameter is sent, but the answer maps to the same
        // CategoryInfo class.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.GENRE_INFO, getDefaultParamSetters(appVersion));
        requestBuilder.putParam("id", id);
        final MapiRequest<CategoryInfo> request = new MapiRequest<>(requestBuilder, null, CategoryInfo.class);
        return IviHttpRequester.getWithRx(request);
    }

	/**
	 * -1 means "not set" for category, from and to. uhd is sent only when true.
	 */
	public static Observable<RequestResult<TvChannel[]>> getTvChannelsRx(final int appVersion, int category, int from, final int to, boolean uhd,
																		 final ICacheManager cacheManager) {
		final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.TV_CHANNELS_LIST, getDefaultParamSetters(appVersion));

		if (category != -1) {
			requestBuilder.putParam("category", category);
		}
		if (from != -1) {
			requestBuilder.putParam("from", from);
		}
		if (to != -1) {
			requestBuilder.putParam("to", to);
		}
		if(uhd) {
			requestBuilder.putParam("uhd", uhd);
		}
		// Each parameter is independent, so category -1 with from 0 and to 9 sends only the range.
		final MapiArrayRequest<TvChannel> request = new MapiArrayRequest<>(requestBuilder, cacheManager, TvChannel.class);
		return IviHttpRequester.getWithRx(request);
	}

	/**
	 * An id of -1 and a null hru are left out. Both go out when both are set.
	 */
	public static Observable<RequestResult<TvChannel>> getTvChannelRx(final int appVersion, int id, String hru, final ICacheManager cacheManager) {
		final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.TV_CHANNEL_INFO, getDefaultParamSetters(appVersion));
		if (id != -1) {
			requestBuilder.putParam("id", id);
		}
		if(hru != null) {
			requestBuilder.putParam("hru", hru);
		}
		final MapiRequest<TvChannel> request = new MapiRequest<>(requestBuilder, cacheManager, TvChannel.class);
		return IviHttpRequester.getWithRx(request);
	}

	public static Observable<RequestResult<TvStreams>> getTvStreamsRx(final int appVersion, int id, final ICacheManager cacheManager) {
		final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.TV_CHANNEL_LINK, getDefaultParamSetters(appVersion));
		// The channel id is sent unchecked, and the answer maps to TvStreams through the caller's
		// cache manager.
		requestBuilder.putParam("id", id);
		final MapiRequest<TvStreams> request = new MapiRequest<>(requestBuilder, cacheManager, TvStreams.class);
		return IviHttpRequester.getWithRx(request);
	}

	/**
	 * One "tvchannel" parameter per id. from_time and to_time are sent only together. back and
	 * forward are left out when -1.
	 */
	public static Observable<RequestResult<TvChannelCast[]>> getTvChannelCastsRx(final int appVersion, final int[] ids, final String from, final String to,
																				 final int back, int forward, final ICacheManager cacheManager) {
		final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.TV_TELECASTS_LIST, getDefaultParamSetters(appVersion));
		// ids must be non-null. An empty array adds no channel parameter.
		for (int id : ids) {
			requestBuilder.putParam("tvchannel", id);
		}
		// If only one of from and to is given, neither is sent.
		if (from != null && to != null) {
			requestBuilder.putParam("from_time", from);
			requestBuilder.putParam("to_time", to);
		}
		if (back != -1) {
			requestBuilder.putParam("back", back);
		}
		if (forward != -1) {
			requestBuilder.putParam("forward", forward);
		}

		final MapiArrayRequest<TvChannelCast> request = new MapiArrayRequest<>(requestBuilder, cacheManager, TvChannelCast.class);
		return IviHttpRequester.getWithRx(request);
	}

	public static Observable<RequestResult<TvCast>> getTvChannelCastRx(final int appVersion, int id, final ICacheManager cacheManager) {
		final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.TV_TELECAST_INFO, getDefaultParamSetters(appVersion));
		// One telecast is looked up by id and mapped to TvCast.
		requestBuilder.putParam("id", id);
		final MapiRequest<TvCast> request = new MapiRequest<>(requestBuilder, cacheManager, TvCast.class);
		return IviHttpRequester.getWithRx(request);
	}

	public static void sendAgreedMtsTvChannels(final int appVersion) throws IOException {
		// Blocking post of a single user property set to true. The response is discarded.
		final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.USER_PROPERTIES, getDefaultParamSetters(appVersion))
				.putParam("agreed_mts_tvchannels", Boolean.valueOf(true));
		IviHttpRequester.requestPost(requestBuilder);
	}

	public static Observable<RequestResult<Boolean>> setAgreedGdprUserProperty(final int appVersion) {
		RequestBuilder builder = new RequestBuilder(MapiUrls.USER_PROPERTIES, getDefaultParamSetters(appVersion));
		// Sets a different user property through the Rx simple post on the no-cache path. Nothing
		// beyond the defaults and this flag is sent.
		builder.putParam("agreed_gdpr", true);
		return IviHttpRequester.getWithRxNoCache(new MapiSimplePostRequest(builder));
	}

    /**
     * Content is loaded only for promos of type "compilation_season_description" that have a
     * seasonCompilationId other than INVALID_ID. It goes into object_info_UserlistContent.
     * promo.type must be non-null. Passing null for fake leaves that parameter out.
     */
    public static void getContentForSeasonPromo(final int appVersion, final ICacheManager cacheManager,
                                                final Promo promo) throws IOException {
        if (promo.type.equals("compilation_season_description") && promo.seasonCompilationId != INVALID_ID) {
            // getContentInfo is the blocking form, so this runs on the caller's thread and any
            // IOException comes from there. false selects the compilation URL.
            promo.object_info_UserlistContent = getContentInfo(appVersion, promo.seasonCompilationId, false, null, UserlistContent.class);
        }
    }

    /**
     * RowIndex is the position in the server's array, so the third collection gets 2. A null or
     * empty array is left alone.
     */
    private static void applyCollectionsIndexes(RequestResult<CollectionInfo[]> result) {
        final CollectionInfo[] collectionInfos = result.get();
        if (!ArrayUtils.isEmpty(collectionInfos)) {
            final int size = collectionInfos.length;
            for (int i = 0; i < size; i++) {
                final CollectionInfo collectionInfo = collectionInfos[i];
                collectionInfo.RowIndex = i;
            }
        }
    }

    private static void applyCollectionParams(CollectionInfo collectionInfo, String scenario, int category, int[] genres, ContentPaidType[] paidTypes, String sort, int pageSize) {
        if (collectionInfo != null) {
            // The arrays are stored as references, so later changes to the caller's genres or
            // paidTypes arrays show up in every CollectionInfo that received them.
            collectionInfo.Scenario = scenario;
            collectionInfo.Genres = genres;
            collectionInfo.Category = category;
            collectionInfo.PaidTypes = paidTypes;
            // In getCollectionsByOneRx this receives requestedKey, not the sort sent with the list
            // request.
            collectionInfo.Sort = sort;
            collectionInfo.PageSize = pageSize;
        }
    }

    /**
     * Builds the request for the collection list. Unlike the per-collection content request,
     * genres go out as "cont_genre" and the category as "cont_category". A category of 0 is still
     * sent here; only -1 or a sent genre suppresses it.
     */
    private static RequestBuilder createCollectionsRequestBuilder(final int appVersion, final int from, final int to, final String scenario, final CharSequence sort,
                                                                   final int category, final int[] genres, final ContentPaidType[] paidTypes,
                                                                   final int contentId, final int compilationId, final boolean purchasable) {
        boolean hasGenre = false;
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.COLLECTIONS, getDefaultParamSetters(appVersion));
        requestBuilder.putParam("from", from);
        requestBuilder.putParam("to", to);
        // client_time is set on every list request, so two otherwise equal requests built at
        // different times differ in this parameter.
        setClientTime(requestBuilder);
        setPaidTypes(requestBuilder, paidTypes);
        if (!TextUtils.isEmpty(scenario)) requestBuilder.putParam("scenario", scenario);
        if (!TextUtils.isEmpty(sort)) requestBuilder.putParam("sort", sort);
        if (genres != null && genres.length > 0) {
            for (int gid : genres) {
                if (gid != -1 && gid > 0) {
                    requestBuilder.putParam("cont_genre", gid);
                    hasGenre = true;
                }
            }
        }
        // Example: genres {0, -1} send no genre, so category 0 is still sent. Genres {4} send one
        // genre and no category.
        if (!hasGenre && category != -1) requestBuilder.putParam("cont_category", category);
        // purchasable is always sent as a boolean, true or false.
        requestBuilder.putParam("purchasable", purchasable);
        // A content id takes precedence. The compilation id is sent only when contentId is -1, and
        // neither is sent when both are -1.
        if (contentId != -1) requestBuilder.putParam("content_id", contentId);
        else if (compilationId != -1)
            requestBuilder.putParam("compilation_id", compilationId);
        // fields is added last and comes from CollectionInfo.
        requestBuilder.putParam("fields", FieldsParameterBuilder.getFieldsParameter(CollectionInfo.class));
        return requestBuilder;
    }

    /**
     * The value comes from the device clock, so it differs on every call and follows the local
     * time setting.
     */
    private static void setClientTime(RequestBuilder requestBuilder) {
        String clientDate = DateUtils.formatClientDate(System.currentTimeMillis());
        requestBuilder.putParam("client_time", clientDate);
    }

    private static RequestBuilder createCollectionRequestBuilder(CollectionInfo collectionInfo, final int page, final int appVersion) {
        // A collection without extendParams gets an empty map.
        final Map params = collectionInfo.extendParams != null ? collectionInfo.extendParams.Params : new HashMap();
        // Argument order matters here: page and app version come first, then id, page size and the
        // stored filters.
        return createCollectionRequestBuilder(page, appVersion, collectionInfo.id, collectionInfo.PageSize,
                collectionInfo.PaidTypes, collectionInfo.Scenario, collectionInfo.Sort, collectionInfo.Genres, collectionInfo.Category, params);
    }

    /**
     * Builds the content request for one page of a collection. from is page * pageSize and to is
     * inclusive, so page 1 with pageSize 20 asks for 20..39. Genre ids above 0 go out as "genre".
     * The category is sent only when no genre was sent and it is positive.
     */
    private static RequestBuilder createCollectionRequestBuilder(int page, final int appVersion, int id, final int pageSize,
                                                                  final ContentPaidType[] PaidTypes, final String Scenario, final String Sort,
                                                                  final int[] Genres, final int Category, final Map params) {
        boolean hasGenre = false;
        // Example: page 3 with pageSize 25 gives from 75, and the line below makes to 99.
        final int from = page * pageSize;
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.COLLECTION_CATALOG, getDefaultParamSetters(appVersion));
        requestBuilder.putParam("id", id);
        requestBuilder.putParam("from", from);
        requestBuilder.putParam("to", (from + pageSize) - 1);
        // The collection's extra params are added before client_time and the filters.
        requestBuilder.putParams(params);
        setClientTime(requestBuilder);

        setPaidTypes(requestBuilder, PaidTypes);
        if (!TextUtils.isEmpty(Scenario)) requestBuilder.putParam("scenario", Scenario);
        if (!TextUtils.isEmpty(Sort)) requestBuilder.putParam("sort", Sort);

        if (Genres != null && Genres.length > 0) {
            for (int gid : Genres) {
                if (gid != -1 && gid > 0) {
                    requestBuilder.putParam("genre", gid);
                    hasGenre = true;
                }
            }
        }
        // Category 0 is not sent here, while createCollectionsRequestBuilder does send it.
        if (!hasGenre && Category > 0)
            requestBuilder.putParam("category", Category);
        requestBuilder.putParam("fields", FieldsParameterBuilder.getFieldsParameter(CardlistContent.class));
        return requestBuilder;
    }

    /**
     * Builds and posts the purchase request on the calling thread. referer must be non-null. Null
     * or empty values are left out. From customParams only "sign" and keys starting with "_" are
     * forwarded; all other keys are dropped. sync is sent only when true.
     */
    private static BillingPurchase doPurchase(final int appVersion, CustomParams customParams, String ps_account,
                                               String signature, String signedData, String mobileStoreCurrencyCode,
                                               RequestRetrier.ErrorListener errorListener, AppStartData referer, boolean sync)
            throws IOException {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_PURCHASE, getDefaultParamSetters(appVersion));
        putIfNotEmpty(requestBuilder, "ps_account", ps_account);
        // referer is dereferenced without a null check. cpa_id needs both hasReferer true and a
        // non-empty getGTerm.
        if (referer.hasReferer()) {
            putIfNotEmpty(requestBuilder, "cpa_id", referer.getGTerm());
        }
        if (sync) {
            // sync goes out as boolean true. false adds nothing.
            requestBuilder.putParam("sync", true);
        }
        // PARTNER_ID goes through putIfNotEmpty like the caller's values, so an empty constant is
        // not sent.
        putIfNotEmpty(requestBuilder, "partner_id", GeneralConstants.PARTNER_ID);
        putIfNotEmpty(requestBuilder, "ps_extra_android_inapp_signature", signature);
        putIfNotEmpty(requestBuilder, "ps_extra_android_inapp_signed_data", signedData);
        putIfNotEmpty(requestBuilder, "mobile_store_currency_code", mobileStoreCurrencyCode);
		// This fixed value is sent on every purchase request, whatever the other signature fields
		// hold.
		requestBuilder.putParam("ps_extra_android_inapp_signed_key", "movie");

        if (customParams != null) {
            putIfNotEmpty(requestBuilder, "sign", customParams.getSign());
            // customParams.Params must be non-null, and its keys too, since startsWith is called
            // on each. Example: {"_a": "1", "b": "2"} forwards only _a=1.
            for (Map.Entry<String, String> entry : customParams.Params.entrySet()) {
                final String key = entry.getKey();
                if (key.startsWith("_"))
                    requestBuilder.putParam(key, entry.getValue());
            }
        }
        final ResponseData responseData = IviHttpRequester.requestPost(requestBuilder);
        // The answer is mapped to BillingPurchase with the caller's listener.
        return IviHttpRequester.getResponseObject(responseData, BillingPurchase.class, errorListener);
    }

    /**
     * Sends the same parameter set as doPurchase, but returns an Observable and reports failures
     * through the result.
     */
    private static Observable<RequestResult<BillingPurchase>> doPurchaseRx(final int appVersion, CustomParams customParams, String ps_account,
                                                                            String signature, String signedData, String mobileStoreCurrencyCode,
                                                                            AppStartData referer, boolean sync) {
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.BILLING_PURCHASE, getDefaultParamSetters(appVersion));
        putIfNotEmpty(requestBuilder, "ps_account", ps_account);
        if (referer.hasReferer()) {
            putIfNotEmpty(requestBuilder, "cpa_id", referer.getGTerm());
        }
        if (sync) {
            requestBuilder.putParam("sync", true);
        }
        putIfNotEmpty(requestBuilder, "partner_id", GeneralConstants.PARTNER_ID);
        putIfNotEmpty(requestBuilder, "ps_extra_android_inapp_signature", signature);
        putIfNotEmpty(requestBuilder, "ps_extra_android_inapp_signed_data", signedData);
        putIfNotEmpty(requestBuilder, "mobile_store_currency_code", mobileStoreCurrencyCode);
		requestBuilder.putParam("ps_extra_android_inapp_signed_key", "movie");

        if (customParams != null) {
            putIfNotEmpty(requestBuilder, "sign", customParams.getSign());
            for (Map.Entry<String, String> entry : customParams.Params.entrySet()) {
                final String key = entry.getKey();
                if (key.startsWith("_"))
                    requestBuilder.putParam(key, entry.getValue());
            }
        }
        // MapiPostRequest is handed to getWithRx, and no error listener is taken.
        final MapiPostRequest<BillingPurchase> request = new MapiPostRequest<>(requestBuilder, BillingPurchase.class);
        return IviHttpRequester.getWithRx(request);
    }

    /**
     * Only signedData is passed. ps_account, signature and currency code stay null and are left
     * out, and sync is false.
     */
    public static Observable<RequestResult<BillingPurchase>> doPurchaseRx(final int appVersion, CustomParams customParams,
                                                                            String signedData, AppStartData referer) {
        // Only signedData reaches the private overload, so only
        // ps_extra_android_inapp_signed_data, the fixed key, partner id and referer data can vary.
        return doPurchaseRx(appVersion, customParams, null, null, signedData, null, referer, false);
    }

    /**
     * Null and empty values add nothing.
     */
    private static void putIfNotEmpty(RequestBuilder requestBuilder, String paramName, CharSequence paramValue) {
        if (!TextUtils.isEmpty(paramValue)) {
            requestBuilder.putParam(paramName, paramValue);
        }
    }

    private static Property[] requestProperties(final int appVersion, final String url, final int id) throws IOException {
        // The id is boxed and sent as "id". The answer maps directly to Property[], with no cache.
        final RequestBuilder requestBuilder = new RequestBuilder(url, getDefaultParamSetters(appVersion))
                .putParam("id", Integer.valueOf(id));
        return IviHttpRequester.requestTypedArray(requestBuilder, Property.class);
    }

    public static Observable<RequestResult<ru.valvonex.models.Page>> getPagesRx(int appVersion, int id, int width, int from, int to, ICacheManager cacheManager) {
        // width, id and the range go out with the Page fields. This Page model is named with its
        // full package.
        final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.PAGES, getDefaultParamSetters(appVersion))
                .putParam("width", width)
                .putParam("id", id)
                .putParam("from", from)
                .putParam("to", to)
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(ru.valvonex.models.Page.class));
        final MapiRequest<ru.valvonex.models.Page> request = new MapiRequest<>(requestBuilder, cacheManager, ru.valvonex.models.Page.class);
        return IviHttpRequester.getWithRx(request);
    }


    /***
     *
     * FILTERS
     *
     */

    public static Observable<RequestResult<Filter[]>> getUserFilters(int appVersion, ICacheManager icache) {
        // The user's saved filters are read with the default setters and the Filter fields.
        RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.FILTERS, getDefaultParamSetters(appVersion))
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(Filter.class));
        final MapiArrayRequest<Filter> requestProxy = new MapiArrayRequest<>(requestBuilder, icache, Filter.class);
        return IviHttpRequester.getWithRx(requestProxy);
    }

    public static Observable<RequestResult<Filter[]>> getPopularFilters(int appVersion, ICacheManager icache){
        // Same as getUserFilters, except for the popular-filter URL.
        RequestBuilder builder = new RequestBuilder(MapiUrls.FILTERS_POPULAR, getDefaultParamSetters(appVersion))
                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(Filter.class));
        return IviHttpRequester.getWithRx(new MapiArrayRequest<>(builder, icache, Filter.class));
    }


    /**
     * filter must be non-null for the category lookup. Flags are filled with ignoreFlag false.
     */
    public static Observable<RequestResult<Filter[]>> getUserFilters(int appVersion, final Filter filter, ICacheManager icache) {
        RequestBuilder builder = new RequestBuilder(MapiUrls.FILTERS, getDefaultParamSetters(appVersion));
        fillRequestBuilderForFilter(builder, filter, false);
        // fields and category are written through the parameter helpers after the filter values.
        IviHttpParams.FIELDS.exec(builder, FieldsParameterBuilder.getFieldsParameter(Filter.class));
        // filter.category is read here, so this method needs a non-null filter even though the
        // fill step above accepts null.
        IviHttpParams.CATEGORY.exec(builder, filter.category);
        return IviHttpRequester.getWithRx(new MapiArrayRequest(builder, icache, Filter.class));
    }

    /**
     * Unlike the read requests, this one fills the flags with ignoreFlag true.
     */
    public static Observable<RequestResult<Filter>> saveUserFilter(int appVersion, Filter filter){
        RequestBuilder builder = new RequestBuilder(MapiUrls.FILTERS, getDefaultParamSetters(appVersion));
        fillRequestBuilderForFilter(builder, filter, true);
        IviHttpParams.FIELDS.exec(builder, FieldsParameterBuilder.getFieldsParameter(Filter.class));
        IviHttpParams.CATEGORY.exec(builder, filter.category);
        // The filter is sent through MapiPostRequest and the saved Filter comes back.
        return IviHttpRequester.getWithRx(new MapiPostRequest(builder, Filter.class));
    }

    /**
     * The category is sent only when the filter has no genre. filter must be non-null here, even
     * though fillRequestBuilderForFilter alone accepts null.
     */
    public static Observable<RequestResult<ContentCount>> getContentCount(int appVersion, Filter filter, ICacheManager cache) {
        RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.CONTENT_COUNT, getDefaultParamSetters(appVersion));
        fillRequestBuilderForFilter(requestBuilder, filter, false);
        // The genre check reads filter.genre, so filter must be non-null here.
        if(ArrayUtils.isEmpty(filter.genre)) IviHttpParams.CATEGORY.exec(requestBuilder, filter.category);
        final MapiRequest<ContentCount> mapiRequest = new MapiRequest<>(requestBuilder, cache, ContentCount.class, false);
        return IviHttpRequester.getWithRx(mapiRequest);
    }

    /**
     * The connect and read timeouts are cut to DYNAMIC_FILTERS_TIMEOUT_MILLIS for this request.
     * The category is sent only when the filter has no genres. filters must be non-null.
     */
    public static Observable<RequestResult<DynamicFilter>> getDynamicFilters(int appVersion, Filter filters, ICacheManager cache){
        RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.FILTERS_DYNAMIC, getDefaultParamSetters(appVersion));
        // Both timeouts are set before the filter values are added. In this class only this
        // request changes the timeouts.
        requestBuilder.setConnectionTimeoutMillis(DYNAMIC_FILTERS_TIMEOUT_MILLIS);
        requestBuilder.setConnectionReadTimeoutMillis(DYNAMIC_FILTERS_TIMEOUT_MILLIS);
        fillRequestBuilderForFilter(requestBuilder, filters, false);
        if(ArrayUtils.isEmpty(filters.genre))  IviHttpParams.CATEGORY.exec(requestBuilder, filters.category);
        final MapiRequest<DynamicFilter> mapiRequest = new MapiRequest<>(requestBuilder, cache, DynamicFilter.class);
        return IviHttpRequester.getWithRx(mapiRequest);
    }

    public static Observable<RequestResult<ProductOptions>> getTvPurchaseOptionsRx(final int appVersion, final int id, final ICacheManager cacheManager) {
        // The channel id is sent as "id", and the answer maps to the same options model as content
        // purchases.
        RequestBuilder builder = new RequestBuilder(MapiUrls.URL_TV_CHANNEL_PURCHASE, getDefaultParamSetters(appVersion))
                .putParam("id",id);
        final MapiRequest<ProductOptions> request = new MapiRequest<>(builder,cacheManager, ProductOptions.class);
        return IviHttpRequester.getWithRx(request);
    }

    /**
     * A null filter adds nothing. ignoreFlag reaches only the three flag parameters at the end.
     */
    private static void fillRequestBuilderForFilter(RequestBuilder requestBuilder, Filter filter, boolean ignoreFlag){
        if(filter!=null){
            // Paid types and excluded paid types go out as separate parameters.
            IviHttpParams.PAID_TYPE.exec(requestBuilder, filter.paid_types);
            IviHttpParams.EXCLUDE_PAID_TYPE.exec(requestBuilder, filter.excluded_paid_types);
            IviHttpParams.GENDER.exec(requestBuilder, filter.gender);
            IviHttpParams.LOCALIZATION_ID.execNullable(requestBuilder, filter.localization);
            IviHttpParams.SORT.exec(requestBuilder, filter.sort);
            IviHttpParams.COUNTRY.execNullable(requestBuilder, filter.country);
            IviHttpParams.GENRE.execNullable(requestBuilder, filter.genre);
            IviHttpParams.YEAR_FROM.exec(requestBuilder, filter.year_from);
            IviHttpParams.YEAR_TO.exec(requestBuilder, filter.year_to);
            // Only these three parameters go through execFlag and so depend on ignoreFlag.
            IviHttpParams.ALLOW_DOWNLOAD.execFlag(requestBuilder, filter.allow_download, ignoreFlag);
            IviHttpParams.EXTEND_LOCALIZATION.execFlag(requestBuilder, filter.has_localization, ignoreFlag);
            IviHttpParams.ALLOW_SUBTITLES.execFlag(requestBuilder, filter.has_subtitles, ignoreFlag);
        }
    }

    /**
     * Skips JSON mapping. It returns the raw response bytes decoded with the platform default
     * charset, or null when there is no data. No default setters are used, so neither session nor
     * app version is sent.
     */
    public static Observable<RequestResult<String>> getTextFromUrl(final String url, ICacheManager cache) {

        final RequestBuilder requestBuilder = new RequestBuilder(url);
        // The subclass replaces doRequest, so the normal response mapping is skipped. The request
        // still goes through getWithRx like any other MapiRequest.
        MapiRequest<String> mapiRequest = new MapiRequest<String>(requestBuilder, cache, String.class, false) {
            @Override
            public String doRequest(RequestRetrier.ErrorListener errorListener) throws IOException {
                ResponseData responseData = IviHttpRequester.requestGetStream(requestBuilder, errorListener);
                // A missing response and a response without data both give null.
                if (responseData != null && responseData.getData() != null) {
                    return new String(responseData.getData());
                }
                return null;
            }
		};
		return IviHttpRequester.getWithRx(mapiRequest);
	}

	public static Observable<RequestResult<Polls>> getPoll(int appVersion, int slide_id, boolean random, ICacheManager cacheManager) {
		// slide_id is sent under "poll_id", and random as the boolean "randomize".
		final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.POLLS, getDefaultParamSetters(appVersion))
				.putParam("poll_id", slide_id)
				.putParam("randomize", random);
		final MapiRequest<Polls> request = new MapiRequest<>(requestBuilder, cacheManager, Polls.class);
		return IviHttpRequester.getWithRx(request);
	}

	/**
	 * The JSON body is built when this method is called and posted when the Observable is
	 * subscribed. No scheduler is set, so the post runs on the subscribing thread. answers must be
	 * non-null. Each answer becomes a string and other_answer, if given, is appended last. For
	 * question 7, answers {1, 3} and other "x", the array {"1", "3", "x"} is stored under key "7"
	 * through Jsoner.toArray. A JSONException is only printed, and the body is sent as filled up
	 * to that point. The result is always a SuccessResult, holding true when the response has no
	 * error message.
	 */
	private static Observable<RequestResult<Boolean>> sendPollResult(String pollLink, int question_id, int[] answers, String other_answer, int campaignId, int orderId, long uid, String type, int slide) {

		final JSONObject jsonDataUnsubscribe = new JSONObject();
		final String[] resultAnswers;
		// The array gets one extra slot only when other_answer is present. answers must be
		// non-null.
		if (other_answer != null) {
			resultAnswers = new String[answers.length + 1];
		} else {
			resultAnswers = new String[answers.length];
		}
		// Each answer becomes its decimal string, so 12 becomes "12".
		for (int i = 0; i < answers.length; i++) {
			String answer = String.valueOf(answers[i]);
			resultAnswers[i] = answer;
		}
		if (other_answer != null) {
			resultAnswers[resultAnswers.length - 1] = other_answer;
		}
		try {
			// The answers are stored under the question id as a string, and the other keys have
			// fixed names.
			jsonDataUnsubscribe.put(String.valueOf(question_id), Jsoner.toArray(resultAnswers));
			jsonDataUnsubscribe.put("campaignId", campaignId);
			jsonDataUnsubscribe.put("orderId", orderId);
			jsonDataUnsubscribe.put("uid", uid);
			jsonDataUnsubscribe.put("type", type);
			jsonDataUnsubscribe.put("slide", slide);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The same JSONObject is posted on every subscription, so subscribing again repeats the
		// post with the same content.
		return Observable.fromCallable(() -> {
						final ResponseData responseData = IviHttpRequester.requestPost(pollLink, jsonDataUnsubscribe.toString(), "application/json");
						// Only the error message of the response decides the Boolean. A response
						// with no error message counts as true.
						final Boolean result = responseData.getErrorMessage() == null;
						return new SuccessResult<>(result);
		});
	}

	public static Observable<RequestResult<Boolean>> sendUnsubscribeSurveyResult(int question_id, int[] answers, String other_answer, int campaignId, int orderId, long uid, String type, int slide) {
		// Delegates with a fixed survey endpoint, and the other arguments pass through unchanged.
		return sendPollResult("http://track.service.example/survey/subscription_cancel_july_18/", question_id, answers, other_answer, campaignId, orderId, uid, type, slide);
	}

	/**
	 * kind is 1 for mobile and 2 otherwise. id is sent only when positive, and paid types only
	 * when present.
	 */
	@Deprecated
	public static CardlistContent[] getHydraRecommendations(int appVersion, String scenarioId, int videoId, boolean isMobile, int limit,
															final ContentPaidType[] paidTypes) throws IOException {
		final int scenarioKind = isMobile ? 1 : 2;
		// scenarioId, limit and kind are always sent, along with the CardlistContent fields.
		final RequestBuilder builder = new RequestBuilder(MapiUrls.HYDRA_RECOMMENDATIONS, getDefaultParamSetters(appVersion))
				.putParam("scenario_id", scenarioId)
				.putParam("top", limit)
				.putParam("kind", scenarioKind)
				.putParam("fields", FieldsParameterBuilder.getFieldsParameter(CardlistContent.class));
		// A non-positive video id leaves "id" out.
		if (videoId > 0) {
			builder.putParam("id", videoId);
		}
		if (!ArrayUtils.isEmpty(paidTypes)) {
			setPaidTypes(builder, paidTypes);
		}
		// The answer maps directly to CardlistContent[], with no cache.
		return IviHttpRequester.requestTypedArray(builder, CardlistContent.class);
	}

	/**
	 * Here kind is 1 for video content and 2 otherwise. id is sent only when positive, and paid
	 * types only when present.
	 */
	public static Observable<RequestResult<CardlistContent[]>> getHydraRecommendationsRx(final int appVersion, final String scenario,
																						  final int contentId,
																						  final boolean isVideo, final int size,
																						  final ContentPaidType[] paidTypes,
																						  final ICacheManager cache) {
	    final int kind = isVideo ? 1 : 2;
	    final RequestBuilder requestBuilder = new RequestBuilder(MapiUrls.HYDRA_RECOMMENDATIONS, getDefaultParamSetters(appVersion))
	                .putParam("scenario_id", scenario)
	                .putParam("top", size)
	                .putParam("kind", kind)
	                .putParam("fields", FieldsParameterBuilder.getFieldsParameter(CardlistContent.class));
	    if (contentId > 0) {
	        requestBuilder.putParam("id", contentId);
	    }
	    if (!ArrayUtils.isEmpty(paidTypes)) {
	        setPaidTypes(requestBuilder, paidTypes);
	    }
	    // The Rx form uses the same parameters as the blocking one, with the kind taken from
	    // isVideo, and maps through the caller's cache.
	    final MapiArrayRequest<CardlistContent> mapiArrayRequestCardlistContent = new MapiArrayRequest<>(requestBuilder, cache, CardlistContent.class);
	    return IviHttpRequester.getWithRx(mapiArrayRequestCardlistContent);
	}


    private static boolean isOptionsValid(ProductOptions productOptions) {
        return false;
    }
}
