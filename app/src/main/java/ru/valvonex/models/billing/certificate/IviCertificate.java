/*
 * Holds one billing certificate offer decoded from JSON. It carries the price and currency, the
 * object it applies to, its certificate, ownership and discount details, a message and the
 * controls shown with it. Most fields are filled by the @Value mapping under their listed keys.
 * finish_time has no key: read and write convert it between an ISO 8601 string under "finish_time"
 * and a long. isSubscription is derived from object_type, and getTestCertificate builds an
 * instance by hand without JSON.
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

@SuppressWarnings("UnusedDeclaration")
public final class IviCertificate extends BaseValue implements CustomJsonable {

    private static final String KEY = "key";
    private static final String PRICE = "price";
    private static final String OBJECT_TYPE = "object_type";
    private static final String OBJECT_ID = "object_id";
    private static final String CERTIFICATE_TYPE = "certificate_type";
    private static final String DISCOUNT_PROGRAM = "discount_program";
    private static final String CURRENCY = "currency";
    private static final String OWNERSHIP_TYPE = "ownership_type";
    private static final String DURATION_DAYS = "duration_days";
    private static final String FINISH_TIME = "finish_time";
    private static final String CONTROLS = "controls";
    private static final String MESSAGE = "message";

    @Value(jsonKey = KEY)
    public String key;

    @Value(jsonKey = PRICE)
    public float price;

    @Value(jsonKey = OBJECT_TYPE, fieldIsEnum = true)
    public ObjectType object_type;

    @Value(jsonKey = OBJECT_ID)
    public int object_id;

    @Value(jsonKey = CERTIFICATE_TYPE, fieldIsEnum = true)
    public CertificateType certificate_type;

    @Value(jsonKey = DISCOUNT_PROGRAM)
    public Discount discount_program;

    @Value(jsonKey = CURRENCY)
    public String currency;

    @Value(jsonKey = OWNERSHIP_TYPE, fieldIsEnum = true)
    public OwnershipType ownership_type;

    @Value(jsonKey = DURATION_DAYS)
    public int duration_days;

    /**
     * Filled only by read, from the "finish_time" string; write treats a value of 0 as no finish
     * time and leaves it out.
     */
    @Value(serverField = true)
    public long finish_time;

    @Value(jsonKey = MESSAGE)
    public String message;

    /**
     * False both for other object types and when object_type is null, because the check compares
     * identity with the enum constant.
     */
    public boolean isSubscription() {
        return (object_type == ObjectType.SUBSCRIPTION) ;
    }

    @Value(jsonKey = CONTROLS)
    public Controls controls;

    public IviCertificate() {
    }

    @Override
    public void read(JsonableReader hash) throws IOException {
        // The ISO 8601 text is read under its own key and parsed with JacksonJsoner rather than
        // mapped directly, because the field holds a number.
        final String finish = hash.readString(FINISH_TIME);
        finish_time = JacksonJsoner.tryParseIso8601Timestamp(finish);
    }

    @Override
    public void write(JsonableWriter object) throws JSONException {
        // The finish time is written only when the writer is not in AllFields mode and only when
        // it is non-zero, so an unset time produces no key at all.
        if (!object.AllFields){
            if (finish_time != 0){
                object.writeString(FINISH_TIME, DateUtils.formatIso8601Date(finish_time));
            }
        }
    }

    /**
     * Builds a certificate from the given values. object_type stays null unless isSubscription is
     * true, and the controls pair the supplied main control with a fixed cancel control that uses
     * Action.CANCEL.
     */
    public static IviCertificate getTestCertificate(float price, long finishTime, String message, Discount discount, boolean isSubscription, Control mainControl) {
        IviCertificate certificate = new IviCertificate();
        certificate.price = price;
        certificate.finish_time = finishTime;
        certificate.message = message;
        certificate.discount_program = discount;
        if (isSubscription) certificate.object_type = ObjectType.SUBSCRIPTION;

        Controls controls = new Controls();
        controls.main = mainControl;

        Control cancel = new Control();
        cancel.caption = "Закрыть";
        cancel.action = Action.CANCEL;
        controls.cancel = cancel;
        certificate.controls = controls;

        return certificate;
    }

}
