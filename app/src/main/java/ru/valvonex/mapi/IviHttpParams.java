package ru.valvonex.mapi;

import android.text.TextUtils;

import ru.valvonex.model.api.RequestBuilder;
import ru.valvonex.models.content.ContentPaidType;

/**
 * A request parameter of the catalogue's filters, which puts a value into a request only when it is
 * set: a non-empty text, a positive number, each element of an array, a flag that is on.
 */
public final class IviHttpParams {
    static final IviHttpParams FIELDS = new IviHttpParams("fields");
    static final IviHttpParams CATEGORY = new IviHttpParams("category");
    static final IviHttpParams PAID_TYPE = new IviHttpParams("paid_type");
    static final IviHttpParams EXCLUDE_PAID_TYPE = new IviHttpParams("exclude_paid_type");
    static final IviHttpParams GENDER = new IviHttpParams("gender");
    static final IviHttpParams LOCALIZATION_ID = new IviHttpParams("localization");
    static final IviHttpParams SORT = new IviHttpParams("sort");
    static final IviHttpParams COUNTRY = new IviHttpParams("country");
    static final IviHttpParams GENRE = new IviHttpParams("genre");
    static final IviHttpParams YEAR_FROM = new IviHttpParams("year_from");
    static final IviHttpParams YEAR_TO = new IviHttpParams("year_to");
    static final IviHttpParams ALLOW_DOWNLOAD = new IviHttpParams("allow_download");
    static final IviHttpParams EXTEND_LOCALIZATION = new IviHttpParams("has_localization");
    static final IviHttpParams ALLOW_SUBTITLES = new IviHttpParams("has_subtitles");

    private final String mName;

    private IviHttpParams(String name) {
        mName = name;
    }

    void exec(RequestBuilder builder, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.putParam(mName, value);
        }
    }

    void exec(RequestBuilder builder, int value) {
        if (value > 0) {
            builder.putParam(mName, value);
        }
    }

    void exec(RequestBuilder builder, ContentPaidType[] values) {
        if (values != null) {
            for (ContentPaidType value : values) {
                builder.putParam(mName, value.Token);
            }
        }
    }

    /** Each value of the array, when there is one. */
    void execNullable(RequestBuilder builder, int[] values) {
        if (values != null) {
            for (int value : values) {
                builder.putParam(mName, value);
            }
        }
    }

    /** The flag when it is on; with ignoreFlag, whatever it is (a saved filter keeps its off flags). */
    void execFlag(RequestBuilder builder, boolean value, boolean ignoreFlag) {
        if (value || ignoreFlag) {
            builder.putParam(mName, value);
        }
    }
}
