package ru.valvonex.sdk;

import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.constants.AndroidConstants;
import ru.valvonex.constants.GeneralConstants;
import ru.valvonex.logging.L;
import ru.valvonex.logging.applog.AppLogger;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.Jsoner;
import ru.valvonex.model.api.RequestBuilder;
import ru.valvonex.models.AppLog;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.billing.ProductOptions;
import ru.valvonex.models.content.FilmSerialCardContent;
import ru.valvonex.models.content.IContent;
import ru.valvonex.models.user.User;
import ru.valvonex.utils.IoUtils;

class IviPlayerRequester {
    private static final String LOG_TAG_URL = "Url: ";
    private static final String LOG_TAG_RESPONSE = "Response: ";

    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_MESSAGE = "message";
    private static final String ERROR = "error";
    private static final String RESULT = "result";

    private static final String PARAM_UID = "uid";
    private static final String PARAM_SESSION = "session";
    private static final String PARAM_DEVICE = "device";
    private static final String PARAM_APP_VERSION = "app_version";
    private static final String PARAM_ID = "id";
    private static final String PARAM_USER_AGENT = "User-Agent";
    private static final String PARAM_FROM = "from";
    private static final String PARAM_TO = "to";
    private static final String PARAM_SEASON = "season";

    private static final int CONNECTION_TIMEOUT_MILLIS = 10000;
    private static final int CONNECTION_READ_TIMEOUT_MILLIS = 10000;

    private static final String BASE_API_URL = "https://api.videoservice.example/mobileapi/";
    private static final String BASE_BILLING_URL = BASE_API_URL + "billing/v1/";
    private static final String URL_COMPILATION_INFO = BASE_API_URL + "compilationinfo/v5/";
    private static final String URL_USER_INFO = BASE_API_URL + "user/info/v5/";
    private static final String URL_VIDEO_INFO = BASE_API_URL + "videoinfo/v5/";

    private static final String URL_BILLING_CONTENT_OPTIONS = BASE_BILLING_URL + "purchase/content/options/";

    private static final String URL_APP_VERSION_INFO = BASE_API_URL + "appversioninfo/v5/";
    private static final String URL_VIDEO_FROM_COMPILATION = BASE_API_URL + "videofromcompilation/v5/";

    private static final String PROTOCOL_SSL = "PROTOCOL_SSL";

    public static int sAppVersion;

    /**
     * Adds app_version only when sAppVersion is positive.
     */
    private final RequestBuilder.RequestParamSetter sGlobalCustomSetter = new RequestBuilder.RequestParamSetter() {
        @Override
        public void setParam(RequestBuilder builder) {
            if (sAppVersion > 0) {
                builder.putParam(PARAM_APP_VERSION, sAppVersion);
            }
            if (IviPlayerRequester.this.sGlobalCustomSetter != null
                    && IviPlayerRequester.this.sGlobalCustomSetter != this) {
                IviPlayerRequester.this.sGlobalCustomSetter.setParam(builder);
            }
        }
    };

    /**
     * Requests the application version info.
     *
     * @param appVersion : app version code
     * @param deviceType : value of the device parameter
     * @param uid        : value of the uid parameter
     * @return VersionInfo parsed from the result, or null if there is no result.
     * @throws IOException   : If an IO exception occurred.
     * @throws JSONException : If parsing failed.
     */
    static VersionInfo getIviVersionInfo(int appVersion, String deviceType, String uid) throws IOException, JSONException {
        RequestBuilder requestBuilder = new RequestBuilder(URL_APP_VERSION_INFO);
        applyVendorId(requestBuilder);
        requestBuilder.putParam(PARAM_APP_VERSION, appVersion);
        requestBuilder.putParam(PARAM_DEVICE, deviceType);
        requestBuilder.putParam(PARAM_UID, uid);
        JSONObject jsonObject = requestObject(requestBuilder);
        JSONObject result = (jsonObject != null) ? jsonObject.optJSONObject(RESULT) : null;
        return (result != null) ? JacksonJsoner.read(result.toString(), VersionInfo.class) : null;
    }

    /**
     * Gets the user information for the particular session provided.
     *
     * @param appVersion  : app version code
     * @param userSession : The particular user session from user profile
     * @param clazz       : The type to be used for parsing data
     * @param <T>         : The type of the class to be parsed
     * @return User information in the base type or derived type of it
     * @throws IOException   : If IO exception occurred
     * @throws JSONException : If parsing failed
     */
    public static <T extends User> T getUserInfo(int appVersion, String userSession, Class<T>
            clazz) throws IOException, JSONException {
        // An empty session returns null without any request. The request session is copied onto
        // the parsed user.
        if (!TextUtils.isEmpty(userSession)) {
            RequestBuilder requestBuilder = new RequestBuilder(URL_USER_INFO);
            applyVendorId(requestBuilder);
            requestBuilder.putParam(PARAM_APP_VERSION, appVersion);
            requestBuilder.putParam(PARAM_SESSION, userSession);
            JSONObject jsonObject = requestObject(requestBuilder);
            JSONObject result = (jsonObject == null) ? null : jsonObject.optJSONObject(RESULT);
            T user = (result == null) ? null : JacksonJsoner.read(result.toString(), clazz);
            if (user != null) {
                user.setSession(userSession);
                return user;
            }
        }

        return null;
    }

    /**
     * Gets the video information of interest.
     *
     * @param appVersion  : app version code
     * @param userSession : user session id
     * @param videoId     : id of interest, resource id
     * @return IContent : content card parsed from the result, or null
     * @throws IOException   : If IO exception occurred.
     * @throws JSONException : If parsing failed.
     */
    static IContent getVideoInfo(int appVersion, String userSession, int videoId) throws IOException, JSONException {
        RequestBuilder requestBuilder = new RequestBuilder(URL_VIDEO_INFO);
        applyVendorId(requestBuilder);
        requestBuilder.putParam(PARAM_APP_VERSION, appVersion);
        requestBuilder.putParam(PARAM_SESSION, userSession);
        requestBuilder.putParam(PARAM_ID, videoId);
        JSONObject jsonObject = requestObject(requestBuilder);
        // requestObject never returns null, so a failed request gives an object without a result
        // and this returns null.
        JSONObject result = jsonObject.optJSONObject(RESULT);
        return (result == null) ? null : Jsoner.read(result.toString(), FilmSerialCardContent.class);
    }

    /**
     * Gets the purchase options of the content.
     *
     * @param appVersion  : app version code
     * @param userSession : user session
     * @param videoId     : asset video id of interest
     * @return ProductOptions, or null if the response has an error or no result
     * @throws IOException   : If an IO exception occurred.
     * @throws JSONException : If parsing failed.
     */
    static ProductOptions getContentPurchaseOptions(int appVersion, String userSession, int videoId) throws IOException, JSONException {
        RequestBuilder requestBuilder = new RequestBuilder(URL_BILLING_CONTENT_OPTIONS);
        applyVendorId(requestBuilder);
        requestBuilder.putParam(PARAM_APP_VERSION, appVersion);
        requestBuilder.putParam(PARAM_SESSION, userSession);
        requestBuilder.putParam(PARAM_ID, videoId);
        JSONObject jsonObject = requestObject(requestBuilder);
        // Any non-null error field makes this return null, even if a result is present too.
        if (jsonObject.has(ERROR) && !jsonObject.isNull(ERROR)) {
            return null;
        }
        JSONObject result = jsonObject.optJSONObject(RESULT);
        return (result != null) ? Jsoner.read(result.toString(), ProductOptions.class) : null;
    }

    /**
     * Executes the request and returns the response body.
     *
     * @param requester: instance holding API link.
     * @return String : response body, or null if the response code is not 200
     * @throws IOException: If IO exception occurred
     */
    private static String requestGetStream(RequestBuilder requester) throws IOException {
        String url = requester.build();
        L.d(LOG_TAG_URL, url);
        String response = null;
        long startTime = System.currentTimeMillis();
        HttpURLConnection connection = createConnection(url);
        connection.setRequestProperty(PARAM_USER_AGENT, AndroidConstants.USER_AGENT);
        connection.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
        connection.setReadTimeout(CONNECTION_READ_TIMEOUT_MILLIS);
        connection.connect();
        int responseCode = connection.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            response = new String(IoUtils.readBytes(connection.getInputStream(), true));
            AppLog appLog = new AppLog();
            appLog.setRequestDate(startTime);
            appLog.setRequestType("mapi");
            appLog.setHttpMethod(connection.getRequestMethod());
            appLog.setRequestUrl(requester.getBaseUrl());
            appLog.setParams(requester.buildPost());
            // This is the elapsed time in milliseconds, not a timestamp.
            long finishTime = System.currentTimeMillis() - startTime;
            L.d(LOG_TAG_RESPONSE, response, " time: " + finishTime);
            appLog.setResponseCode(responseCode);
            appLog.setResponseMessage(response);
            appLog.setResponseTime(finishTime);
            AppLogger.getInstance().log(appLog);
        }
        return response;
    }

    /**
     * Builds the JSON using generated URL string data.
     *
     * @param requester: requester to use
     * @return JSONObject: object we can use to extract data.
     * @throws IOException   : If IO exception occurred
     * @throws JSONException : If parsing failed
     */
    private static JSONObject requestObject(RequestBuilder requester) throws IOException,
            JSONException {
        String response = requestGetStream(requester);
        // A null body (non-200) or a digits-only body becomes an empty JSONObject. Callers then
        // find no result and return null instead of failing to parse.
        return response != null && !TextUtils.isDigitsOnly(response) ? new JSONObject(response) : new JSONObject();
    }

    /**
     * Applies the vendor id parameters
     *
     * @param requestBuilder : object to add params to
     */
    private static void applyVendorId(RequestBuilder requestBuilder) {
        String vendorId = IviSdk.getVendorId();
        if (vendorId != null) {
            String[] spittedVendorId = vendorId.split("=");
            if (spittedVendorId.length == 2) {
                requestBuilder.putParam(spittedVendorId[0], spittedVendorId[1]);
            }
        }
    }

    /**
     * Opens a connection to the given url
     *
     * @param url : url of stream
     * @return HttpURLConnection
     * @throws IOException :If IOException occurred
     */
    private static HttpURLConnection createConnection(String url) throws IOException {
        // The build's URL replacement points the host at its server, as for the library's other requests.
        URL result = new URL(GeneralConstants.DevelopOptions.applyUrlReplacement(url));
        // The cast holds only for http and https urls.
        return (HttpURLConnection) result.openConnection();
    }
}
