/*
 * Holds the parameters attached to an action: boolean flags, numeric ids, enum options and
 * strings. Its fields are annotated for @Value mapping, and it can also be copied to and from an
 * Android Bundle and partly filled from a JSON reader. The Bundle round trip uses the same string
 * constants as keys, storing each enum by its token and parsing it back with that enum's
 * fromString. The static createTest factories each set a small group of fields on a fresh default
 * instance.
 */
package ru.valvonex.models;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.io.IOException;

import org.json.JSONException;

import ru.valvonex.mapping.CustomJsonable;
import ru.valvonex.mapping.JsonableReader;
import ru.valvonex.mapping.JsonableWriter;
import ru.valvonex.models.billing.OwnershipType;
import ru.valvonex.models.billing.ProductQuality;
import ru.valvonex.models.content.ContentPaidType;
import ru.valvonex.processor.Value;

public final class ActionParams extends BaseValue implements CustomJsonable {
    private static final String PLAY = "play";
    private static final String TRAILER = "trailer";
    private static final String PURCHASE_OPTIONS = "purchase_options";
    private static final String BUY = "buy";
    private static final String AUTO = "auto";
    private static final String RATE = "rate";
    private static final String ID = "id";
    private static final String GENRE = "genre";
    private static final String SORT = "sort";
    private static final String SEASON = "season";
    private static final String EPISODE = "episode";
    private static final String QUALITY = "quality";
    private static final String URL = "url";
    private static final String TRAILER_ID = "trailer_id";
    private static final String OWNERSHIP_TYPE = "ownership_type";
    private static final String CERTIFICATE_KEY = "certificate_key";
    private static final String PURCHASABLE = "purchasable";
    private static final String PAID_TYPE = "paid_type";
    private static final String IS_TRIAL = "is_trial";

    @Value(jsonKey = PLAY)
    public boolean play;

    @Value(jsonKey = TRAILER)
    public boolean trailer;

    @Value(jsonKey = PURCHASE_OPTIONS)
    public boolean purchase_options;

    @Value(jsonKey = BUY)
    public boolean buy;

    @Value(jsonKey = AUTO)
    public boolean auto;

    @Value(jsonKey = RATE)
    public boolean rate;

    @Value(jsonKey = ID)
    public int id;

    @Value(jsonKey = GENRE)
    public int genre;

    @Value(jsonKey = SORT)
    public String sort;

    @Value(jsonKey = SEASON)
    public int season;

    @Value
    public int episode;

    @Value(jsonKey = TRAILER_ID)
    public int trailer_id;

    @Value(jsonKey = QUALITY, fieldIsEnum = true)
    public ProductQuality quality;

    @Value(jsonKey = URL)
    public String url;

    @Value(jsonKey = OWNERSHIP_TYPE, fieldIsEnum = true)
    public OwnershipType ownership_type;

    @Value(jsonKey = CERTIFICATE_KEY)
    public String certificate_key;

    @Value(jsonKey = PURCHASABLE)
    public boolean purchasable;

    @Value(jsonKey = PAID_TYPE, fieldIsEnum = true)
    public ContentPaidType paid_type;

    @Value(jsonKey = IS_TRIAL)
    public boolean isTrial;

    /**
     * Every field starts at its Java default: false, 0 or null.
     */
    public ActionParams() {
    }

    /**
     * A missing key gives false, 0 or null from the Bundle getters. Fields not read here stay at
     * their defaults.
     */
    public ActionParams(Bundle b) {
        play = b.getBoolean(PLAY);
        trailer = b.getBoolean(TRAILER);
        purchase_options = b.getBoolean(PURCHASE_OPTIONS);
        buy = b.getBoolean(BUY);
        auto = b.getBoolean(AUTO);
        rate = b.getBoolean(RATE);
        id = b.getInt(ID);
        season = b.getInt(SEASON);
        episode = b.getInt(EPISODE);
        trailer_id = b.getInt(TRAILER_ID);
        quality = ProductQuality.fromString(b.getString(QUALITY));
        ownership_type = OwnershipType.fromString(b.getString(OWNERSHIP_TYPE));
        url = b.getString(URL);
        certificate_key = b.getString(CERTIFICATE_KEY);
    }

    @Override
    public void write(JsonableWriter jw) throws JSONException {

    }

    /**
     * Fills only the seven boolean flags; every other field keeps its current value.
     */
    @Override
    public void read(JsonableReader jr) throws IOException {
        play = jr.readBoolean(PLAY);
        trailer = jr.readBoolean(TRAILER);
        purchase_options = jr.readBoolean(PURCHASE_OPTIONS);
        buy = jr.readBoolean(BUY);
        auto = jr.readBoolean(AUTO);
        rate = jr.readBoolean(RATE);
        purchasable = jr.readBoolean(PURCHASABLE);
    }

    /**
     * Enum fields are written as their tokens (null stays null) so that the Bundle constructor can
     * parse them back; genre, sort, paid_type and isTrial are not written.
     */
    public void toBundle(@NonNull Bundle b) {
        b.putBoolean(PLAY, play);
        b.putBoolean(TRAILER, trailer);
        b.putBoolean(PURCHASE_OPTIONS, purchase_options);
        b.putBoolean(BUY, buy);
        b.putBoolean(AUTO, auto);
        b.putBoolean(RATE, rate);
        b.putBoolean(PURCHASABLE, purchasable);
        b.putInt(ID, id);
        b.putInt(SEASON, season);
        b.putInt(EPISODE, episode);
        b.putInt(TRAILER_ID, trailer_id);
        b.putString(QUALITY, quality == null ? null : quality.getToken());
        b.putString(OWNERSHIP_TYPE, ownership_type == null ? null : ownership_type.getToken());
        b.putString(URL, url);
        b.putString(CERTIFICATE_KEY, certificate_key);
    }

    /**
     * Sets id and a fixed season of 2; everything else stays at its default.
     */
    public static ActionParams createTestForContent(final int id) {
        final ActionParams params = new ActionParams();
        params.id = id;
        params.season = 2;
        return params;
    }

    /**
     * Sets only id and purchasable.
     */
    public static ActionParams createTestForCollection(final int id, final boolean purchasable) {
        final ActionParams params = new ActionParams();
        params.id = id;
        params.purchasable = purchasable;
        return params;
    }

    /**
     * Sets only the purchase_options flag.
     */
    public static ActionParams createTestForSubscription(final boolean purchaseOptions) {
        final ActionParams params = new ActionParams();
        params.purchase_options = purchaseOptions;
        return params;
    }

    /**
     * Sets only certificate_key and auto.
     */
    public static ActionParams createTestForCertificate(final String key, final boolean auto) {
        final ActionParams params = new ActionParams();
        params.certificate_key = key;
        params.auto = auto;
        return params;
    }

    /**
     * Sets only url.
     */
    public static ActionParams createTestForUrl(final String url) {
        final ActionParams params = new ActionParams();
        params.url = url;
        return params;
    }

    /**
     * Sets only id and the play flag.
     */
    public static ActionParams createTestForTvChannel(final int id, final boolean play) {
        final ActionParams params = new ActionParams();
        params.id = id;
        params.play = play;
        return params;
    }

    /**
     * Sets genre, sort and paid_type, none of which survive a toBundle and Bundle-constructor
     * round trip.
     */
    public static ActionParams createTestForCatalogue(final int genre, final String sort, final ContentPaidType paid_type) {
        final ActionParams params = new ActionParams();
        params.genre = genre;
        params.sort = sort;
        params.paid_type = paid_type;
        return params;
    }
}
