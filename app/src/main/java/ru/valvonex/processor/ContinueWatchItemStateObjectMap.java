/*
 * Registers one handler per field of ContinueWatchItemState: five strings, one boolean and one
 * int. Each handler can read its field from JSON, read or write it in a Parcel, copy it between
 * instances, and name it by its fully qualified field name. create and createArray give the
 * ObjectMap base new instances and arrays of this type, and fill supplies the handlers keyed by
 * JSON property name. Every string field is interned on both read paths, so equal texts from JSON
 * or a Parcel end up as one shared instance. Each field's Parcel write and read use the same
 * primitive, which keeps the data aligned for the fields that follow.
 */
package ru.valvonex.processor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Map;

import ru.valvonex.mapping.IFieldInfo;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.ObjectMap;
import ru.valvonex.mapping.Parcel;
import ru.valvonex.models.screen.state.ContinueWatchItemState;

public final class ContinueWatchItemStateObjectMap extends ObjectMap<String, IFieldInfo> {
    public ContinueWatchItemStateObjectMap() {
        super();
    }

    @Override
    public int getCurrentVersion() {
        return 82276012;
    }

    @Override
    public <T> T create(Class<T> tClass) {
        // Ignores tClass and always returns a new ContinueWatchItemState; the unchecked cast means
        // a mismatch only shows where the caller uses the result.
        return (T) new ContinueWatchItemState();
    }

    @Override
    public <T> T[] createArray(int count) {
        // Creates an array of count null slots; a count of 0 gives an empty array, and a negative
        // count throws NegativeArraySizeException.
        return (T[]) new ContinueWatchItemState[count];
    }

    @Override
    public void fill(Map map) {

        map.put("footer", new JacksonJsoner.FieldInfo <ContinueWatchItemState, String>() {
            @Override
            public void read(ContinueWatchItemState object, JsonParser jp, JsonNode node) throws IOException {
                                // getValueAsString returns null when the current token has no
                                // scalar text, such as a JSON null, so the next line checks before
                                // interning.
                                object.footer = jp.getValueAsString();
                // intern returns the pooled instance, so many items with the same footer text
                // share one String instead of holding separate copies.
                if (object.footer != null) object.footer = object.footer.intern();
            }
            @Override
            public void read(ContinueWatchItemState object, Parcel parcel) {
                // The Parcel path interns as well, so strings pool the same way whichever source
                // they come from.
                object.footer = parcel.readString();
                if (object.footer != null) object.footer = object.footer.intern();
            }
            @Override
            public void write(ContinueWatchItemState object, Parcel parcel) {
                parcel.writeString(object.footer);
            }
            @Override
            public void clone(ContinueWatchItemState to, ContinueWatchItemState from) {
                // Copying the reference is enough for a String, which cannot change; the copy
                // still points at the interned instance.
                to.footer = from.footer;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.ContinueWatchItemState.footer";
            }
        }
);

        map.put("hasTextBadge", new JacksonJsoner.FieldInfoBoolean <ContinueWatchItemState>() {
            @Override
            public void read(ContinueWatchItemState object, JsonParser jp, JsonNode node) throws IOException {
                                // tryParseBoolean works from the parser's current token; node is
                                // not consulted for this scalar field.
                                object.hasTextBadge = JacksonJsoner.tryParseBoolean(jp);
            }
            @Override
            public void read(ContinueWatchItemState object, Parcel parcel) {
                // Any byte other than 1 reads as false, including a value that write never
                // produces.
                object.hasTextBadge = (parcel.readByte() == 1);
            }
            @Override
            public void write(ContinueWatchItemState object, Parcel parcel) {
                // Stored as a single byte: true becomes 1 and false becomes 0, the only values
                // read above treats specially.
                parcel.writeByte(((object.hasTextBadge) ? ((byte)1) : ((byte)0)));
            }
            @Override
            public void clone(ContinueWatchItemState to, ContinueWatchItemState from) {
                to.hasTextBadge = from.hasTextBadge;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.ContinueWatchItemState.hasTextBadge";
            }
        }
);

        map.put("imageUrl", new JacksonJsoner.FieldInfo <ContinueWatchItemState, String>() {
            @Override
            public void read(ContinueWatchItemState object, JsonParser jp, JsonNode node) throws IOException {
                                object.imageUrl = jp.getValueAsString();
                // Same null-guarded interning as footer; without the check, a JSON null URL would
                // throw a NullPointerException on intern.
                if (object.imageUrl != null) object.imageUrl = object.imageUrl.intern();
            }
            @Override
            public void read(ContinueWatchItemState object, Parcel parcel) {
                object.imageUrl = parcel.readString();
                if (object.imageUrl != null) object.imageUrl = object.imageUrl.intern();
            }
            @Override
            public void write(ContinueWatchItemState object, Parcel parcel) {
                parcel.writeString(object.imageUrl);
            }
            @Override
            public void clone(ContinueWatchItemState to, ContinueWatchItemState from) {
                to.imageUrl = from.imageUrl;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.ContinueWatchItemState.imageUrl";
            }
        }
);

        map.put("newEpisodeText", new JacksonJsoner.FieldInfo <ContinueWatchItemState, String>() {
            @Override
            public void read(ContinueWatchItemState object, JsonParser jp, JsonNode node) throws IOException {
                                // The text is pooled like the other strings, so a repeated episode
                                // label across items shares one instance.
                                object.newEpisodeText = jp.getValueAsString();
                if (object.newEpisodeText != null) object.newEpisodeText = object.newEpisodeText.intern();
            }
            @Override
            public void read(ContinueWatchItemState object, Parcel parcel) {
                object.newEpisodeText = parcel.readString();
                if (object.newEpisodeText != null) object.newEpisodeText = object.newEpisodeText.intern();
            }
            @Override
            public void write(ContinueWatchItemState object, Parcel parcel) {
                parcel.writeString(object.newEpisodeText);
            }
            @Override
            public void clone(ContinueWatchItemState to, ContinueWatchItemState from) {
                to.newEpisodeText = from.newEpisodeText;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.ContinueWatchItemState.newEpisodeText";
            }
        }
);

        map.put("progress", new JacksonJsoner.FieldInfoInt <ContinueWatchItemState>() {
            @Override
            public void read(ContinueWatchItemState object, JsonParser jp, JsonNode node) throws IOException {
                                // progress is a primitive int, so after this read it always holds
                                // a number and never null.
                                object.progress = JacksonJsoner.tryParseInteger(jp);
            }
            @Override
            public void read(ContinueWatchItemState object, Parcel parcel) {
                // readInt must stay paired with writeInt below; changing either side alone would
                // shift every field read after it.
                object.progress = parcel.readInt();
            }
            @Override
            public void write(ContinueWatchItemState object, Parcel parcel) {
                parcel.writeInt(object.progress);
            }
            @Override
            public void clone(ContinueWatchItemState to, ContinueWatchItemState from) {
                // A plain value copy: for example, a progress of 42 in from becomes 42 in to, and
                // later changes to either do not affect the other.
                to.progress = from.progress;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.ContinueWatchItemState.progress";
            }
        }
);

        map.put("subtitle", new JacksonJsoner.FieldInfo <ContinueWatchItemState, String>() {
            @Override
            public void read(ContinueWatchItemState object, JsonParser jp, JsonNode node) throws IOException {
                                object.subtitle = jp.getValueAsString();
                // Interned like the other strings, so repeated subtitles across many items take
                // memory only once.
                if (object.subtitle != null) object.subtitle = object.subtitle.intern();
            }
            @Override
            public void read(ContinueWatchItemState object, Parcel parcel) {
                object.subtitle = parcel.readString();
                if (object.subtitle != null) object.subtitle = object.subtitle.intern();
            }
            @Override
            public void write(ContinueWatchItemState object, Parcel parcel) {
                parcel.writeString(object.subtitle);
            }
            @Override
            public void clone(ContinueWatchItemState to, ContinueWatchItemState from) {
                to.subtitle = from.subtitle;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.ContinueWatchItemState.subtitle";
            }
        }
);

        map.put("title", new JacksonJsoner.FieldInfo <ContinueWatchItemState, String>() {
            @Override
            public void read(ContinueWatchItemState object, JsonParser jp, JsonNode node) throws IOException {
                                object.title = jp.getValueAsString();
                // The same guard-then-intern step, so a missing title stays null rather than
                // throwing.
                if (object.title != null) object.title = object.title.intern();
            }
            @Override
            public void read(ContinueWatchItemState object, Parcel parcel) {
                object.title = parcel.readString();
                if (object.title != null) object.title = object.title.intern();
            }
            @Override
            public void write(ContinueWatchItemState object, Parcel parcel) {
                parcel.writeString(object.title);
            }
            @Override
            public void clone(ContinueWatchItemState to, ContinueWatchItemState from) {
                // Shares the reference, as for the other string fields; this is sound because
                // String values cannot be changed.
                to.title = from.title;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.ContinueWatchItemState.title";
            }
        }
);
    }
}
