/*
 * Sends HTTP GET and POST requests to the API server, parses response bytes into typed objects or
 * error objects, and wraps requests in RxJava observables that combine the memory cache, the disk
 * cache and the network. The blocking calls requestGetStream and requestPost submit the connection
 * work to NET_REQUESTS_POOL and wait up to five minutes for its Future. They then hand the request
 * details to a single-worker logging pool that passes an AppLog to AppLogger. The parse helpers
 * read JSON with JacksonJsoner and send any ErrorObject to the checker installed through
 * setSessionChecker. The observable helpers call Request.fromMemCache, fromCache and doRequest,
 * and fromServer writes fresh non-empty results back through Request.saveToCache, while an
 * optional static RequestsHandler is called before and after each pooled GET or POST task.
 */
package ru.valvonex.mapi;

import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.util.Pair;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import ru.valvonex.constants.AndroidConstants;
import ru.valvonex.constants.GeneralConstants;
import ru.valvonex.logging.L;
import ru.valvonex.logging.applog.AppLogger;
import ru.valvonex.mapi.request.Request;
import ru.valvonex.mapi.result.NotModifiedResult;
import ru.valvonex.mapi.result.RequestResult;
import ru.valvonex.mapi.result.SuccessResult;
import ru.valvonex.mapi.result.cache.CachedResult;
import ru.valvonex.mapi.result.cache.MemCachedResult;
import ru.valvonex.mapi.result.error.NotInCacheError;
import ru.valvonex.mapi.result.error.ServerAnswerError;
import ru.valvonex.mapi.verimatrix.VerimatrixUtils;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.value.ResponseData;
import ru.valvonex.model.api.RequestBuilder;
import ru.valvonex.models.AppLog;
import ru.valvonex.models.response.ErrorObject;
import ru.valvonex.tools.ICache;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.DeviceUtils;
import ru.valvonex.utils.IoUtils;
import ru.valvonex.utils.NoTraceError;
import ru.valvonex.utils.ThreadUtils;
import ru.valvonex.utils.Tracer;
import ru.valvonex.utils.translator.TranslatorUtils;

/**
 * Класс, осуществляющий запросы на сервер
 */
public class IviHttpRequester {

    private static final String LOG_TAG_POST_CODE = "post code ";

    private static final String LOG_TAG_URL_POST = "POST url: ";
    private static final String LOG_TAG_POST_RESULT = "POST Result: ";
    private static final String LOG_TAG_URL_GET = "GET url: ";
    private static final String LOG_TAG_GET_RESULT = "GET Result: ";
    private static final String LOG_TAG_REPLACED_URL = "MapiUrls replaced: ";

    /**
     * Sent as Content-Language on every POST built by getResponseDataPost.
     */
    private static final String CONTENT_LANG_RU_RU = "ru-RU";

    private static final String GZIP_ENCODING = "gzip";
    /**
     * Because this equals GZIP_ENCODING, a response that answers with Content-Encoding gzip is
     * unwrapped by getData.
     */
    private static final String ACCEPT_ENCODING = GZIP_ENCODING;

    /**
     * The ETag returned by a successful GET is stored in ResponseData, and the builder's ETag goes
     * back out as If-None-Match, so the server can answer 304, which getResponseData reports as
     * NOT_MODIFIED.
     */
    private static final String ETAG_HEADER_RESPONSE = "ETag";
    private static final String ETAG_HEADER_REQUEST = "If-None-Match";

    /**
     * Read from successful GET responses and kept in ResponseData next to the ETag.
     */
    private static final String CACHE_CONTROL_HEADER_RESPONSE = "Cache-Control";

    private static final String KEEP_ALIVE = "Keep-Alive";

    /**
     * Built once when the class loads and sent only by loadUrl, in the guid cookie; a 36-character
     * UUID loses its four dashes, leaving 32 upper-case hex characters, of which the first 27 are
     * kept.
     */
    private static final String GUID = UUID.randomUUID().toString().toUpperCase().replace("-", "").substring(0, 27);

    /**
     * Logged as the POST result text when a non-200 answer has no readable error body.
     */
    private static final String RESPONSE_SERVER_DOES_NOT_RESPOND = "Server does not respond";

    public final static String APPLICATION_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";
    public final static String APPLICATION_JSON = "application/json";

    private static final String URL_SCHEME_HTTPS = "https";
    /**
     * Bounds how long the caller blocks on the pooled Future, separately from the socket timeouts;
     * when it runs out, the TimeoutException lands in the generic catch and null is returned.
     */
    private static final int RESPONSE_GET_DATA_TIMEOUT_MINUTES = 5;

    /**
     * isResponseResultOk returns true only when the unwrapped result equals this string exactly.
     */
    private static final String OK = "ok";

    /**
     * Every pooled GET and POST runs on this pool while the calling thread waits on the Future.
     */
    private final static ExecutorService NET_REQUESTS_POOL = ThreadUtils.getSlowUnboundWorkerPool();
    /**
     * This pool has a single worker, so log tasks run one at a time in the order they were
     * submitted, away from the network threads.
     */
    private final static ExecutorService LOG_REQUESTS_POOL = ThreadUtils.getSlowSingleWorkerPool();

    // точка расширения для реализации специфичных стратегий
    public volatile static Requester.RequestsHandler sRequestsHandler = null;

    /**
     * Set through setSessionChecker; while it is null, checkErrors drops the errors parsed from
     * responses.
     */
    private static MapiErrorChecker sChecker = null;

    /**
     * Lazily filled map from a numeric error code to its MapiError, built once by getMapiError.
     */
    private volatile static SparseArray<RequestRetrier.MapiError> sMapiErrors = null;

    /**
     * Guards the one-time build of sMapiErrors.
     */
    private final static Object MAPI_ERRORS_LOCK = new Object();

    public interface MapiErrorChecker {
        void check(ErrorObject error, String url, RequestRetrier.ErrorListener errorListener);
    }

    /**
     * Replaces any checker set earlier; passing null turns error checking off.
     */
    public static void setSessionChecker(MapiErrorChecker errorHandler) {
        sChecker = errorHandler;
    }

    static void checkErrors(ErrorObject error, String url, RequestRetrier.ErrorListener errorListener) {
        // Copied into a local so the null test and the call use the same reference even if
        // setSessionChecker runs at the same moment.
        final MapiErrorChecker checker = sChecker;
        if (null != checker) {
            checker.check(error, url, errorListener);
        }
    }

    /**
     * Double-checked locking: the outer test avoids the lock once the map exists, and the inner
     * test stops two threads from both building it. The map is filled completely in a local before
     * it is assigned to the volatile field, so a reader never sees it half-built.
     */
    public static RequestRetrier.MapiError getMapiError(int code){
        if (null == sMapiErrors){
            synchronized (MAPI_ERRORS_LOCK){
                if (null == sMapiErrors){
                    final SparseArray<RequestRetrier.MapiError> mapiErrors = new SparseArray<>();
                    for (RequestRetrier.MapiError mapiError : RequestRetrier.MapiError.values()){
                        mapiErrors.put(mapiError.ErrorCode, mapiError);
                    }
                    sMapiErrors = mapiErrors;
                }
            }
        }

        // A code that matches no MapiError constant, for example one the server added later, maps
        // to ERROR_UNKNOWN.
        return sMapiErrors.get(code, RequestRetrier.MapiError.ERROR_UNKNOWN);
    }

    /**
     * Делает запрос и парсит массив обязательно объектов класа clazz
     * Если вернулась ошибка - вернет null
     * @param requestBuilder строитель запроса
     * @return массив все объектов переданного класа
     */
    @Deprecated
    public static <T> T[] requestTypedArray(RequestBuilder requestBuilder, Class<T> clazz){
        // Uses a null listener, so parse errors reach only the session checker, and the checker
        // receives a null listener.
        return requestTypedArray(requestBuilder, clazz, null);
    }

    @Deprecated
    private static <T> T[] requestTypedArray(RequestBuilder requestBuilder, Class<T> clazz, RequestRetrier.ErrorListener errorListener){
        // Performs a blocking GET and then parses the body as a wrapped array of clazz.
        return getResponseArray(requestGetStream(requestBuilder), clazz, errorListener);
    }

    /**
     * hasWrapperResult chooses between the reader for a result wrapper and the reader for a bare
     * object. An ErrorObject in the response goes to checkErrors, and the first element of the
     * pair is returned either way. Any Throwable is passed to Assert.fail, and null is returned if
     * that call returns.
     */
    public static <T> T getResponseObject(ResponseData responseData, Class<T> clazz, RequestRetrier.ErrorListener errorListener, boolean hasWrapperResult) {
        try {
            final Pair<T, ErrorObject> result = hasWrapperResult
                    ? JacksonJsoner.readResultObjectOrError(responseData, clazz, ErrorObject.class)
                    : JacksonJsoner.readObjectOrError(responseData, clazz, ErrorObject.class);
            if (result.second != null) {
                checkErrors(result.second, responseData.getUrl(), errorListener);
            }

            return result.first;
        } catch (Throwable ex) {
            Assert.fail(ex);
        }
        return null;
    }

    /**
     * There are three outcomes. A server error goes to the checker. A null result with no error
     * gives the listener an ErrorObject with a null MapiError. Any other string, for example
     * "fail", just makes the method return false.
     */
    static boolean isResponseResultOk(ResponseData responseData, String url, RequestRetrier.ErrorListener errorListener) {
        try {
            final Pair<String, ErrorObject> result = JacksonJsoner.readResultObjectOrError(responseData, String.class, ErrorObject.class);
            if (result.second != null) {
                checkErrors(result.second, url, errorListener);
            } else if (result.first == null && errorListener != null) {
                errorListener.onError(null, new ErrorObject("result is null"));
            }
            return OK.equals(result.first);
        } catch (Throwable ex) {
            Assert.fail(ex);
        }
        return false;
    }

    /**
     * Assumes the result-wrapper response format.
     */
    public static <T> T getResponseObject(ResponseData responseData, Class<T> clazz, RequestRetrier.ErrorListener errorListener) {
        return getResponseObject(responseData, clazz, errorListener, true);
    }

    @Deprecated
    private static <T> T[] getResponseArray(ResponseData responseData, Class<T> clazz, RequestRetrier.ErrorListener errorListener) {
        return getResponseArray(responseData, clazz, errorListener, true);
    }

    /**
     * Послать запрос методом POST. <c>application/x-www-form-urlencoded</c>
     */
    public static ResponseData requestPost(RequestBuilder builder) {
        // The body comes from builder.buildPost(), and only the base URL is used as the target.
        return requestPost(builder.getBaseUrl(), builder.buildPost(), APPLICATION_X_WWW_FORM_URLENCODED);
    }

    public static ResponseData requestPost(RequestBuilder builder, RequestRetrier.ErrorListener listener) {
        return requestPost(builder.getBaseUrl(), builder.buildPost(), APPLICATION_X_WWW_FORM_URLENCODED, listener);
    }

    public static ResponseData requestPost(String baseUrl, String params, String contentType) {
        return requestPost(baseUrl, params, contentType, null);
    }

    /**
     * Returns whether the server's wrapped result was exactly "ok".
     */
    public static boolean requestPostObject(RequestBuilder builder) {
        return requestPostObject(builder, null);
    }

    public static boolean requestPostObject(RequestBuilder builder, RequestRetrier.ErrorListener listener) {
        return isResponseResultOk(requestPost(builder), builder.getBaseUrl(), listener);
    }

    /**
     * Re-wraps each element of arr in the same result type as result, so downstream code can still
     * tell where the data came from. For example, a CachedResult and three elements emit three
     * CachedResult items. The MemCachedResult test comes first, and any other type, errors
     * included, yields SuccessResult items.
     */
    public static <T, D> Observable<RequestResult<D>> getSameTypeObservableFromArray(RequestResult<T> result, D[] arr) {
        if (result instanceof MemCachedResult) {
            return Observable
                    .fromArray(arr)
                    .map(MemCachedResult::new);
        } else if (result instanceof CachedResult) {
            return Observable
                    .fromArray(arr)
                    .map(CachedResult::new);
        }
        return Observable
                .fromArray(arr)
                .map(SuccessResult::new);
    }

    /**
     * Passes true for dropUserOnSessionError.
     */
    static <Result> Observable<RequestResult<Result>> getWithRxNoCache(Request<Result> request) {
        return getWithRxNoCache(request, true);
    }

    /**
     * Работает с сервером напрямую, не взаимодействует с памятью
     * (обсервабл не завершится до тех пор, пока не отдаст данные)
     */
    static <Result> Observable<RequestResult<Result>> getWithRxNoCache(Request<Result> request, boolean dropUserOnSessionError) {
        // doOnError only prints the error and then passes it on. Items are delivered on the
        // computation scheduler. A 304 answer is filtered out in fromServerNoCache, so it
        // completes without emitting anything.
        return fromServerNoCache(request, dropUserOnSessionError)
                .doOnError(Throwable::printStackTrace)
                .observeOn(RxUtils.computation());
    }

    /**
     * Обсервабл будет нотифицировать либо о результате - Success, полученного из кеша,
     * либо об отсутствии данных в кеше - NotInCache
     */
    public static <Result> Observable<RequestResult<Result>> fromCache(Request<Result> request) {
        // Emits exactly one item on the io scheduler. A null cached value becomes NotInCacheError,
        // and any exception is logged and also turned into NotInCacheError, so a cache failure
        // never reaches the subscriber as an error.
        return Observable.fromCallable(() -> {
            // учитывая специфику работы диска, чтение из кеша должно выполняться на другом потоке.
            Assert.assertFalse(Looper.myLooper() == Looper.getMainLooper());
            final Result cachedValue = request.fromCache();
            return (cachedValue == null) ? new NotInCacheError<Result>() : new CachedResult<>(cachedValue);
        }).doOnError(throwable -> Tracer.logCallStack("error inside fromCache"))
                .onErrorReturn(throwable -> new NotInCacheError<>())
                .subscribeOn(RxUtils.io());
    }

    /**
     * Обсервабл нотифицирует о том:
     * если есть кеш в памяти - отдаст данные из памяти {@link ru.valvonex.mapi.result.cache.MemCachedResult}
     * если нет - отдаст данные с диска {@link ru.valvonex.mapi.result.cache.CachedResult}
     * если кеш полезен - отдаст {@link ru.valvonex.mapi.result.NotModifiedResult}
     * иначе - запрос с сервера {@link ru.valvonex.mapi.result.SuccessResult}
     * С сервера запрос сработает только если {@param cacheOnly} == false.
     */
    public static <Result> Observable<RequestResult<Result>> getWithRx(Request<Result> request, boolean cacheOnly) {
        // The memory cache is read right away on the calling thread, when the observable is built
        // rather than when it is subscribed.
        final Result memCache = request.fromMemCache();
        final Observable<RequestResult<Result>> cached;

        if (memCache == null) {
            cached = fromCache(request);
        } else {
            cached = Observable.just(new MemCachedResult<>(memCache));
        }

        final Observable<RequestResult<Result>> toServer;
        if (cacheOnly) {
            toServer = cached;
        } else {
            final Observable<RequestResult<Result>> networkFirst;
            // When the request reports its cache as useful, the network is skipped and
            // NotModifiedResult follows the cached item, even if that item is NotInCacheError.
            if (request.isCacheUseful() && (cached != null)) {
                networkFirst = Observable.just(new NotModifiedResult<>());
            } else {
                networkFirst = fromServer(request);
            }

            // concat subscribes to the network only after the cache observable completes, so the
            // cached item always comes first. For example, a memory hit with a cache that is not
            // useful emits MemCachedResult and then SuccessResult.
            toServer = Observable.concat(cached, networkFirst);
        }

        return toServer
                .doOnError(Throwable::printStackTrace);
    }

    public static <Result> Observable<RequestResult<Result>> getWithRx(Request<Result> request) {
        return getWithRx(request, false);
    }

    /**
     * Fires a GET for its side effect on the calling thread, not on the pool. The body is not
     * read, only closed. A URL that is empty after the develop-option replacement is skipped, and
     * an IOException propagates to the caller.
     */
    public static void loadUrl(final String urlString) throws IOException {
        final String filledUrl = GeneralConstants.DevelopOptions.applyUrlReplacement(urlString);
        if (TextUtils.isEmpty(filledUrl)) {
            return;
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(filledUrl).openConnection();
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Connection", KEEP_ALIVE);
        // The per-process GUID goes out as a cookie; no other request here sends it.
        connection.setRequestProperty("Cookie", "guid=" + GUID);
        connection.setRequestProperty("User-Agent", AndroidConstants.USER_AGENT);
        connection.setRequestProperty("Accept-Encoding", ACCEPT_ENCODING);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        L.d("tns", "url:", filledUrl);
        connection.connect();
        try {
            // The type returned by getContent depends on the content handler, so the result is
            // closed only when it is an InputStream.
            final Object content = connection.getContent();
            if (content instanceof InputStream) {
                ((InputStream) content).close();
            }
        } finally {
            connection.disconnect();
        }

        L.d("tns", "success ", filledUrl);
    }

    /**
     * doRequest fills the error container while it runs. The checks then go in this order:
     * NOT_MODIFIED becomes NotModifiedResult and is filtered out, success needs both no error
     * object and a non-null result, and anything else becomes ServerAnswerError. For example, a
     * non-null result with a recorded error is still an error.
     */
    private static <Result> Observable<RequestResult<Result>> fromServerNoCache(Request<Result> request, boolean dropUserOnSessionError) {
        return Observable
                .fromCallable(() -> {
                    Assert.assertFalse(Looper.myLooper() == Looper.getMainLooper());
                    // The flag travels to doRequest inside the container.
                    final RequestRetrier.MapiErrorContainer errorContainer = new RequestRetrier.MapiErrorContainer().setDropUserOnSessionError(dropUserOnSessionError);

                    final Result result = request.doRequest(errorContainer);
                    if (errorContainer.getErrorCode() == RequestRetrier.MapiError.NOT_MODIFIED) {
                        return new NotModifiedResult<Result>();
                    }

                    if ((errorContainer.mErrorObject == null) && (result != null)) {
                        return new SuccessResult<>(result);
                    }

                    return new ServerAnswerError<Result>(errorContainer);
                }).subscribeOn(RxUtils.io())
                .filter(result -> !(result instanceof NotModifiedResult))
                .doOnError(throwable -> Tracer.logCallStack("error inside fromServer"));
    }

    @Deprecated
    public static String getDeviceId() {
        // Device model, an underscore, and the first five characters of the Verimatrix id;
        // substring throws if that id is shorter than five characters.
        return DeviceUtils.getDeviceModel() + '_' + VerimatrixUtils.getDeviceId().substring(0, 5);
    }

    public static ResponseData requestGetStream(RequestBuilder builder) {
        return requestGetStream(builder, null);
    }

    /**
     * A blocking GET. It returns null for any non-200 status, 304 included, and for any failure.
     * Only a non-null result is handed to the logging pool.
     */
    public static ResponseData requestGetStream(RequestBuilder builder, RequestRetrier.ErrorListener errorListener) {
        final String urlString = builder.build();
        L.d(LOG_TAG_URL_GET, builder.getETag(), urlString);
        final AppLog appLog = new AppLog();
        final ResponseData responseData = getResponseData(errorListener, urlString, builder, appLog);
        if (responseData != null) {
            // The response text is built and logged here, off the caller's thread; new
            // String(byte[]) decodes with the platform default charset.
            LOG_REQUESTS_POOL.submit(() -> {
                appLog.setRequestType("mapi");
                appLog.setHttpMethod("GET");
                appLog.setRequestUrl(builder.getBaseUrl());
                appLog.setParams(urlString);
                if (isNeedLogResponse(builder.getBaseUrl())) {
                    final byte[] dataArray = responseData.getData();
                    if (dataArray != null) {
                        final String msg = new String(dataArray);
                        appLog.setResponseMessage(msg);
                        if (L.isLoging) {
                            L.d(LOG_TAG_GET_RESULT, urlString, "\n", msg);
                        }
                    }
                }

                AppLogger.getInstance().log(appLog);
            });
        }
        return responseData;
    }

    /**
     * doOnNext runs before the item moves downstream, so a non-empty result is saved to the cache
     * before subscribers see it; errors and empty results are not saved.
     */
    private static <Result> Observable<RequestResult<Result>> fromServer(Request<Result> request) {
        return fromServerNoCache(request, true)
                .doOnNext(r -> {
                    if (r.notEmpty()) {
                        request.saveToCache(r.get());
                    }
                })
                .doOnError(throwable -> Tracer.logCallStack("error inside fromServer"));
    }

    /**
     * On a 200 answer the body is read and returned. On any other status the listener gets
     * SERVER_RESPONSE_ERROR, and a ResponseData holding diagnostic text is returned, so the task
     * does not return null for a bad status. An IOException notifies the listener with NO_ERROR
     * and is rethrown.
     */
    private static ResponseData getResponseDataPost(final String baseUrl, final String params, final RequestRetrier.ErrorListener errorListener,
                                                    String contentType, final AppLog appLog) {
        try {
            final Future<ResponseData> responseDataFuture = NET_REQUESTS_POOL.submit(() -> {
                if (sRequestsHandler != null) {
                    sRequestsHandler.beforeRequest();
                }
                try {
                    final HttpURLConnection connection = createConnection(baseUrl);

                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("User-Agent", AndroidConstants.USER_AGENT);
                    connection.setRequestProperty("Accept-Encoding", GZIP_ENCODING);
                    connection.setRequestProperty("Content-Language", CONTENT_LANG_RU_RU);
                    connection.setRequestProperty("Content-Type", contentType);

                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    final long reqTime = System.currentTimeMillis();
                    connection.connect();

                    // The body is written only when params is non-empty; getBytes() uses the
                    // platform default charset.
                    if (!TextUtils.isEmpty(params)) {
                        final OutputStream outputStream = connection.getOutputStream();
                        try {
                            outputStream.write(params.getBytes());
                            outputStream.flush();
                        } finally {
                            outputStream.close();
                        }
                    }

                    final int resp = connection.getResponseCode();
                    final ResponseData responseData;
                    final String result;
                    if (resp == HttpURLConnection.HTTP_OK) {
                        responseData = new ResponseData(getData(connection.getInputStream(), connection.getContentEncoding(), false), baseUrl);
                        result = (responseData.getData() == null) ? null : new String(responseData.getData());
                    } else {
                        if (null != errorListener) {
                            errorListener.onError(RequestRetrier.MapiError.SERVER_RESPONSE_ERROR, new ErrorObject(String.valueOf(resp), resp));
                        }

                        // Passing true tells getData never to gunzip, so the error body is read as
                        // it arrives.
                        final ResponseData errorResp = new ResponseData(getData(connection.getErrorStream(), connection.getContentEncoding(), true), baseUrl);
                        result = (errorResp.getData() == null) ? RESPONSE_SERVER_DOES_NOT_RESPOND : new String(errorResp.getData());
                        responseData = null;
                    }
                    appLog.setRequestDate(reqTime);
                    appLog.setResponseCode(resp);
                    appLog.setResponseMessage(result);

                    final long responseTime = System.currentTimeMillis() - reqTime;
                    appLog.setResponseTime(responseTime);
                    if (L.isLoging) {
                        final int finalResp = resp;
                        LOG_REQUESTS_POOL.submit(() -> {
                            if (finalResp != HttpURLConnection.HTTP_OK) {
                                L.d(LOG_TAG_POST_CODE, baseUrl, finalResp);
                            }
                            L.d(LOG_TAG_POST_RESULT, baseUrl, "\n", result);
                        });
                    }

                    if (responseData != null) {
                        return responseData;
                    } else {
                        // For example, a 500 answer with body "{x}" after 120 ms gives "{x}
                        // respCode=500 time=120".
                        return new ResponseData(result + " respCode=" + resp + " time=" + responseTime, baseUrl);
                    }
                } catch (IOException e) {
                    if (null != errorListener) {
                        errorListener.onError(RequestRetrier.MapiError.NO_ERROR, new ErrorObject(e.getMessage(),
                                "\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f"));
                    }
                    // The rethrow fails the Future, so get() throws an ExecutionException, which
                    // the generic catch logs before null is returned.
                    throw e;
                } finally {
                    // Running this in finally keeps each afterRequest paired with its
                    // beforeRequest, even when the request throws.
                    if (sRequestsHandler != null) {
                        sRequestsHandler.afterRequest();
                    }
                }
            });

            // Blocks the caller until the pooled task finishes or five minutes pass.
            return responseDataFuture.get(RESPONSE_GET_DATA_TIMEOUT_MINUTES, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            // An interrupted wait is logged, and the method returns null.
            L.d("request interrupted ", e, baseUrl);
        } catch (Exception e) {
            L.ee(e);
        }
        return null;
    }

    /**
     * The array counterpart of getResponseObject: a wrapped or bare array, errors sent to
     * checkErrors, and null after Assert.fail.
     */
    public static <T> T[] getResponseArray(ResponseData responseData, Class<T> clazz, RequestRetrier.ErrorListener errorListener, boolean hasWrapperResult) {
        try {
            final Pair<T[], ErrorObject> result = hasWrapperResult
                    ? JacksonJsoner.readResultArrayOrError(responseData, clazz, ErrorObject.class)
                    : JacksonJsoner.readArrayOrError(responseData, clazz, ErrorObject.class);
            if (result.second != null) {
                checkErrors(result.second, responseData.getUrl(), errorListener);
            }
            return result.first;
        } catch (Throwable ex) {
            Assert.fail(ex);
        }
        return null;
    }

    @Deprecated
    static <T> T[] requestTypedArray(RequestBuilder builder, boolean loadFromCache, ICache cache, Class<T> clazz) {
        T[] result = null;
        if (loadFromCache) {
            result = CacheUtils.getDataArrayFromCache(builder, cache, clazz, false);
        }
        if (result == null) {
            result = requestTypedArray(builder, clazz);
            if (loadFromCache) {
                CacheUtils.saveDataArrayToCache(builder, result, cache, clazz);
            }
        }
        return result;
    }

    /**
     * Послать запрос методом POST.
     */
    public static ResponseData requestPost(final String baseUrl, final String params, final String contentType, RequestRetrier.ErrorListener errorListener) {
        // Never returns null: a failed or timed-out request becomes a ResponseData whose text
        // reads "null,  time=N". For example, 250 ms spent gives "null,  time=250".
        final AppLog appLog = new AppLog();

        final long begin = System.currentTimeMillis();
        final ResponseData responseData = getResponseDataPost(baseUrl, params, errorListener, contentType, appLog);
        // The request is logged whatever the outcome. appLog may hold only the fields set before
        // a failure. It is filled on the network thread before get() returns, so this task sees
        // those values.
        LOG_REQUESTS_POOL.submit(() -> {
            L.d(LOG_TAG_URL_POST, baseUrl, TranslatorUtils.unescapeJava(params));
            appLog.setRequestType("mapi");
            appLog.setHttpMethod("POST");
            appLog.setRequestUrl(baseUrl);
            appLog.setParams(params);
            AppLogger.getInstance().log(appLog);
        });

        if (responseData == null) {
            return new ResponseData("null,  time=" + (System.currentTimeMillis() - begin), baseUrl);
        }

        return responseData;
    }

    /**
     * Applies the develop-option URL replacement and logs it when the result is a different String
     * instance. It returns an unconfigured connection, so callers must set the method, headers and
     * timeouts before connect.
     */
    private static HttpURLConnection createConnection(final String urlString) throws IOException {
        final String filledUrl = GeneralConstants.DevelopOptions.applyUrlReplacement(urlString);
        if (filledUrl != urlString) {
            L.d(new Object[]{LOG_TAG_REPLACED_URL, filledUrl});
        }

        final URL url = new URL(filledUrl);
        URL_SCHEME_HTTPS.equalsIgnoreCase(url.getProtocol());

        return (HttpURLConnection) url.openConnection();
    }

    private static boolean isNeedLogResponse(String baseUrl) {
        // Billing responses are always logged; other responses only when logging is on.
        return baseUrl.startsWith(MapiUrls.BASE_BILLING_URL) || L.isLoging;
    }

    /**
     * Timeouts and the If-None-Match header come from the builder. A 304 notifies the listener
     * with NOT_MODIFIED, and any other non-200 status with SERVER_RESPONSE_ERROR; both return
     * null. An exception inside the task is only logged, and the listener is not told.
     */
    private static ResponseData getResponseData(final RequestRetrier.ErrorListener errorListener, final String urlString, final RequestBuilder builder, final AppLog appLog) {
        try {
            final Future<ResponseData> responseDataFuture = NET_REQUESTS_POOL.submit(() -> {
                if (sRequestsHandler != null) {
                    sRequestsHandler.beforeRequest();
                }

                try {
                    final HttpURLConnection connection = createConnection(urlString);
                    connection.setRequestProperty("User-Agent", AndroidConstants.USER_AGENT);
                    connection.setRequestProperty("Accept-Encoding", ACCEPT_ENCODING);
                    connection.setConnectTimeout(builder.getConnectionTimeoutMillis());
                    connection.setReadTimeout(builder.getConnectionReadTimeoutMillis());
                    connection.setRequestProperty(ETAG_HEADER_REQUEST, builder.getETag());
                    final long begin = System.currentTimeMillis();
                    appLog.setRequestDate(begin);
                    // Only the path of the replaced URL is kept, and it becomes the URL of the
                    // returned ResponseData, so host and query are dropped.
                    final String filledUrl = connection.getURL().getPath();
                    connection.connect();
                    final int responseCode = connection.getResponseCode();
                    appLog.setResponseCode(responseCode);
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        L.d(responseCode, filledUrl);
                        if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                            if (null != errorListener) {
                                errorListener.onError(RequestRetrier.MapiError.NOT_MODIFIED, new ErrorObject(String.valueOf(HttpURLConnection.HTTP_NOT_MODIFIED), HttpURLConnection.HTTP_NOT_MODIFIED));
                            }
                        } else {
                            if (null != errorListener) {
                                errorListener.onError(RequestRetrier.MapiError.SERVER_RESPONSE_ERROR, new ErrorObject(String.valueOf(responseCode), responseCode));
                            }
                        }
                        appLog.setResponseTime(System.currentTimeMillis() - begin);
                        return null;
                    } else {
                        final InputStream inputStream = connection.getInputStream();
                        final String contentEncoding = connection.getContentEncoding();
                        final String cacheControl = connection.getHeaderField(CACHE_CONTROL_HEADER_RESPONSE);
                        final String etag = connection.getHeaderField(ETAG_HEADER_RESPONSE);
                        // The ETag and Cache-Control values travel with the body, for the cache
                        // layer that reads them.
                        final ResponseData responseData = new ResponseData(getData(inputStream, contentEncoding, false), filledUrl, etag, cacheControl);

                        appLog.setResponseTime(System.currentTimeMillis() - begin);

                        return responseData;
                    }
                } catch (final Exception e) {
                    // The URL is wrapped with an empty stack trace, so the log shows which request
                    // failed.
                    L.ee(new NoTraceError(urlString, e, new StackTraceElement[0]));
                } finally {
                    if (sRequestsHandler != null) {
                        sRequestsHandler.afterRequest();
                    }
                }
                return null;
            });

            return responseDataFuture.get(RESPONSE_GET_DATA_TIMEOUT_MINUTES, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            L.d("request interrupted " + urlString + " " + e + " " + urlString);
        } catch (final Exception e) {
            L.ee(new NoTraceError(urlString, e, new StackTraceElement[0]));
        }
        return null;
    }

    private static byte[] getData(InputStream inputStream, String contentEncoding, boolean emptyResponseError) throws IOException {
        // Gunzips only when the flag is false and the Content-Encoding equals "gzip" exactly. For
        // example, an error stream with gzip encoding is returned as the raw bytes.
        if (!emptyResponseError && GZIP_ENCODING.equals(contentEncoding)) {
            return IoUtils.readBytes(new GZIPInputStream(inputStream), true);
        }
        return IoUtils.readBytes(inputStream, true);
    }
}
