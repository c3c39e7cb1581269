/*
 * A second billing certificate model that keeps price, now deprecated, and adds credit_cash, a
 * currency symbol, a subtitle and text as an array of lines. Fields with @Value are mapped by
 * their keys. finish_time has no key and is converted in read and write between an ISO 8601 string
 * and a long, as in IviCertificate. The unmapped content field is attached afterwards through
 * setContent, and getFormattedText joins the text lines into one string.
 */
package ru.valvonex.models.billing.certificate;

import java.io.IOException;

import org.json.JSONException;

import ru.valvonex.mapping.CustomJsonable;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.JsonableReader;
import ru.valvonex.mapping.JsonableWriter;
import ru.valvonex.models.Action;
import ru.valvonex.models.BaseValue;
import ru.valvonex.models.Control;
import ru.valvonex.models.Controls;
import ru.valvonex.models.billing.CertificateType;
import ru.valvonex.models.billing.Discount;
import ru.valvonex.models.billing.ObjectType;
import ru.valvonex.models.billing.OwnershipType;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.DateUtils;
import ru.valvonex.utils.StringUtils;

@SuppressWarnings("UnusedDeclaration")
public final class IviCertificate2 extends BaseValue implements CustomJsonable {

    private static final String KEY = "key";
    private static final String PRICE = "price";
    private static final String CREDIT_CASH = "credit_cash";
    private static final String OBJECT_TYPE = "object_type";
    private static final String OBJECT_ID = "object_id";
    private static final String CERTIFICATE_TYPE = "certificate_type";
    private static final String DISCOUNT_PROGRAM = "discount_program";
    private static final String CURRENCY = "currency";
    private static final String CURRENCY_SYMBOL = "currency_symbol";
    private static final String OWNERSHIP_TYPE = "ownership_type";
    private static final String DURATION_DAYS = "duration_days";
    private static final String FINISH_TIME = "finish_time";
    private static final String CONTROLS = "controls";
    private static final String TEXT = "text";
    private static final String SUBTITLE = "subtitle";

    @Value(jsonKey = KEY)
    public String key;

    @Deprecated
    @Value(jsonKey = PRICE)
    public float price;

    @Value(jsonKey = CREDIT_CASH)
    public float credit_cash;

    @Value(jsonKey = CURRENCY)
    public String currency;

    @Value(jsonKey = CURRENCY_SYMBOL)
    public String currency_symbol;

    @Value(jsonKey = OBJECT_TYPE, fieldIsEnum = true)
    public ObjectType object_type;

    @Value(jsonKey = OBJECT_ID)
    public int object_id;

    @Value(jsonKey = CERTIFICATE_TYPE, fieldIsEnum = true)
    public CertificateType certificate_type;

    @Value(jsonKey = DISCOUNT_PROGRAM)
    public Discount discount_program;

    @Value(jsonKey = OWNERSHIP_TYPE, fieldIsEnum = true)
    public OwnershipType ownership_type;

    @Value(jsonKey = DURATION_DAYS)
    public int duration_days;

    @Value(serverField = true)
    public long finish_time;

    @Value(jsonKey = TEXT)
    public String[] text;

    @Value(jsonKey = SUBTITLE)
    public String subtitle;

    public Object content;

    public boolean isSubscription() {
        return (object_type == ObjectType.SUBSCRIPTION) ;
    }

    @Value(jsonKey = CONTROLS)
    public Controls controls;

    public IviCertificate2() {
    }

    /**
     * Returns this instance so the call can be chained after construction, as in new
     * IviCertificate2().setContent(x).
     */
    public IviCertificate2 setContent(Object content) {
        this.content = content;
        return this;
    }

    @Override
    public void read(JsonableReader hash) throws IOException {
        // Parsed from the string under "finish_time" because the field itself stores a number, not
        // the ISO 8601 text.
        final String finish = hash.readString(FINISH_TIME);
        finish_time = JacksonJsoner.tryParseIso8601Timestamp(finish);
    }

    @Override
    public void write(JsonableWriter object) throws JSONException {
        // Writes the finish time only outside AllFields mode and only when it is non-zero, so a
        // certificate without a finish time emits no such key.
        if (!object.AllFields){
            if (finish_time != 0){
                object.writeString(FINISH_TIME, DateUtils.formatIso8601Date(finish_time));
            }
        }
    }

    public String getFormattedText() {
        // Passes the text array to StringUtils.concat with a newline as the separator argument;
        // the result for a null array is decided there.
        return StringUtils.concat(text, "\n");
    }

    /**
     * Builds a fixed subscription certificate with price 300 and a finish time 30 * 1000 = 30000
     * ms after System.currentTimeMillis(), so finish_time is in milliseconds. Its main control
     * uses Action.USER_OPEN and its cancel control uses Action.INDEX.
     */
    public static IviCertificate2 getTestCertificate() {
        IviCertificate2 certificate = new IviCertificate2();
        certificate.price = 300;
        certificate.finish_time = System.currentTimeMillis() + 30 * 1000;
        certificate.discount_program = new Discount();
        certificate.object_type = ObjectType.SUBSCRIPTION;

        Controls controls = new Controls();

        controls.main = new Control();
        controls.main.caption = "Действие (тест)";
        controls.main.action = Action.USER_OPEN;

        Control cancel = new Control();
        cancel.caption = "На главную (тест)";
        cancel.action = Action.INDEX;
        controls.cancel = cancel;
        certificate.controls = controls;

        return certificate;
    }

}
