/*
 * Describes a linked payment-system account whose JSON fields are tied to keys through @Value. The
 * custom read and write methods turn expires between an ISO-8601 string and epoch milliseconds,
 * which isExpired compares with the current time. convertFromPaymentInfo builds an account from a
 * purchase's PaymentInfo.
 */
package ru.valvonex.models.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import org.json.JSONException;

import ru.valvonex.appcore.entity.LegacyTime;
import ru.valvonex.mapping.CustomJsonable;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.JsonableReader;
import ru.valvonex.mapping.JsonableWriter;
import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.DateUtils;

/**
 * Данные по привязанному аккаунту платежной системы
 */
public final class PaymentSystemAccount extends BaseValue implements CustomJsonable{

    private static final String PS_KEY = "ps_key";
    private static final String EXPIRING = "expiring";
    private static final String TITLE = "title";
    private static final String BANK_KEY = "bank_key";
    private static final String EXPIRES = "expires";
    private static final String ID = "id";
    private static final String LAST_SUCCESSFUL_PAYMENT_TIME = "last_successful_payment_time";
    private static final String PS_TITLE = "ps_title";
    private static final String PS_TYPE = "ps_type";

    @Value(jsonKey = ID)
    public long id;

    @Value(fieldIsEnum = true, jsonKey = PS_KEY)
    public PsKey ps_key;

    @Value(jsonKey = PS_TITLE)
    public String ps_title;

    @Value(jsonKey = TITLE)
    public String title;

    @Value(jsonKey = PS_TYPE)
    public String ps_type;

    @Value(jsonKey = BANK_KEY)
    public String bank_key;

    @Value(jsonKey = EXPIRING)
    public boolean isExpiring;

    /**
     * Epoch milliseconds, parsed in read from an ISO-8601 string; last_successful_payment_time, by
     * contrast, stays a raw string.
     */
    @Value(jsonKey = EXPIRES)
    public long expires;

    @Value(jsonKey = LAST_SUCCESSFUL_PAYMENT_TIME)
    public String last_successful_payment_time;

    /**
     * Strictly earlier than now. An unset expires of 0 therefore always counts as expired.
     */
    public boolean isExpired() {
        return expires < LegacyTime.currentTimeMillis();
    }

    @Override
    public void read(JsonableReader jr) throws IOException {
        // Only expires needs custom parsing; the other fields rely on their @Value keys.
        expires = JacksonJsoner.tryParseIso8601Timestamp(jr.readString(EXPIRES));
    }

    @Override
    public void write(JsonableWriter jw) throws JSONException {
        // Writes nothing when AllFields is set. Otherwise expires goes out as an ISO-8601 string,
        // and only when it is non-zero.
        if (!jw.AllFields) {
            if (expires != 0) jw.writeString(EXPIRES, DateUtils.formatIso8601Date(expires));
        }
    }

    @Nullable
    public static PaymentSystemAccount convertFromPaymentInfo(@NonNull final PaymentInfo paymentInfo) {
        PaymentSystemAccount paymentSystemAccount = new PaymentSystemAccount();
        paymentSystemAccount.title = paymentInfo.title;
        paymentSystemAccount.isExpiring = paymentInfo.isExpiring;
        paymentSystemAccount.ps_key = paymentInfo.ps_key;
        paymentSystemAccount.bank_key = paymentInfo.bank_key;
        paymentSystemAccount.expires = paymentInfo.expires;
        paymentSystemAccount.ps_title = paymentInfo.ps_display_name;
        paymentSystemAccount.id = paymentInfo.account_id;
        paymentSystemAccount.ps_type = paymentInfo.ps_type;
        return paymentSystemAccount;
    }
}
