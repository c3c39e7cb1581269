/*
 * Builds a field-by-field accessor table for SubscriptionState, so a generic mapper can create
 * instances, parse them from JSON, move them through a Parcel and copy them. fill puts one
 * anonymous JacksonJsoner.FieldInfo per field into the caller's map, keyed by the bare field name.
 * Each handler reads its field from a Jackson parser, reads or writes it on a Parcel, reports a
 * qualified name, and copies it from a source instance to a destination. The handlers hold no
 * state of their own and touch only their own field of the instance passed in. create and
 * createArray supply the empty instances and arrays that those handlers fill.
 */
package ru.valvonex.processor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Map;

import ru.valvonex.mapping.Copier;
import ru.valvonex.mapping.IFieldInfo;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.ObjectMap;
import ru.valvonex.mapping.Parcel;
import ru.valvonex.mapping.Serializer;
import ru.valvonex.models.billing.PsIcons;
import ru.valvonex.models.billing.PsMethod;
import ru.valvonex.models.screen.state.CardState;
import ru.valvonex.models.screen.state.SubscriptionState;
import ru.valvonex.models.user.Balance;

/**
 * Final and without fields, so one instance can serve repeated fill, create and createArray calls
 * with the same result each time.
 */
public final class SubscriptionStateObjectMap extends ObjectMap<String, IFieldInfo> {

    @Override
    public int getCurrentVersion() {
        // A literal constant, not computed from the fields registered in fill, so adding or
        // removing a field below leaves it unchanged unless it is edited by hand.
        return -1565864564;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T create(Class<T> cls) {
        // The cls argument is ignored, and a new SubscriptionState is returned whatever class is
        // asked for; because the cast to T is unchecked after erasure, a mismatched request fails
        // with ClassCastException only where the caller uses the result as T.
        return (T) new SubscriptionState();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T[] createArray(int size) {
        // The new array has every slot null; size 0 gives an empty array and a negative size
        // throws NegativeArraySizeException. Its runtime component type is SubscriptionState, so
        // the unchecked cast holds only for a T that SubscriptionState can be assigned to.
        return (T[]) new SubscriptionState[size];
    }

    @SuppressWarnings("unchecked")
    @Override
    public void fill(Map fields) {
        // Map.put replaces any entry already stored under the same key, so calling fill twice on
        // one map overwrites entries instead of duplicating them. Object-valued fields such as
        // balance go through JacksonJsoner.readObject, Serializer.read/write and
        // Copier.cloneObject, and each of these calls is given the field's class explicitly.
        fields.put("balance", new JacksonJsoner.FieldInfo<SubscriptionState, Balance>() {

            @Override
            public void read(SubscriptionState sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                // The parser and vJsonRoot are passed on unchanged, and the returned Balance
                // replaces whatever balance the instance held before.
                sourceClass.balance = JacksonJsoner.readObject(jp, vJsonRoot, Balance.class);
            }

            @Override
            public void read(SubscriptionState client, Parcel parcel) {
                // Must stay the mirror of the write below: the same Serializer pair with the same
                // Balance class. If either side changes alone, a Parcel round trip would misread
                // this field.
                client.balance = Serializer.read(parcel,  Balance.class);
            }

            @Override
            public void write(SubscriptionState client, Parcel parcel) {
                Serializer.write(parcel, client.balance, Balance.class);
            }

            @Override
            public String getName() {
                // The name returned here is the declaring class's qualified name plus the field,
                // while the map key above is only the bare field name; if the field is renamed,
                // both strings must change together.
                return "ru.valvonex.models.screen.state.SubscriptionState.balance";
            }

            @Override
            public void clone(final SubscriptionState dest, final SubscriptionState source) {
                // Unlike the String and boolean fields, balance is not assigned by reference; it
                // is routed through Copier.cloneObject with its class.
                dest.balance = Copier.cloneObject(source.balance, Balance.class);
            }
        });
        fields.put("caption", new JacksonJsoner.FieldInfo<SubscriptionState, String>() {

            @Override
            public void read(SubscriptionState sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                // getValueAsString yields null for a JSON null. The check below is needed because
                // calling intern on null would throw NullPointerException.
                sourceClass.caption = jp.getValueAsString();
                if(sourceClass.caption != null) {
                    // Interning makes equal caption texts share one String instance from the JVM
                    // pool. The Parcel read repeats the same step, so both input paths give the
                    // same result.
                    sourceClass.caption = sourceClass.caption.intern();
                }
            }

            @Override
            public void read(SubscriptionState client, Parcel parcel) {
                client.caption = parcel.readString();
                if(client.caption != null) {
                    client.caption = client.caption.intern();
                }
            }

            @Override
            public void write(SubscriptionState client, Parcel parcel) {
                // No interning on write; it happens only on the two read paths.
                parcel.writeString(client.caption);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.SubscriptionState.caption";
            }

            @Override
            public void clone(final SubscriptionState dest, final SubscriptionState source) {
                // A plain reference copy is enough because String is immutable, so dest and source
                // share the same, possibly interned, instance.
                dest.caption = source.caption;
            }
        });
        // Boolean fields use FieldInfoBoolean instead of FieldInfo, and their JSON parsing is
        // delegated to tryParseBoolean.
        fields.put("cardEnabled", new JacksonJsoner.FieldInfoBoolean<SubscriptionState>() {

            @Override
            public void read(SubscriptionState sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                sourceClass.cardEnabled = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void read(SubscriptionState client, Parcel parcel) {
                // Only the byte 1 reads as true, and every other byte reads as false; for example,
                // a stray byte 2 comes back as false.
                client.cardEnabled = parcel.readByte() == 1;
            }

            @Override
            public void write(SubscriptionState client, Parcel parcel) {
                // Writes one byte per flag, 1 for true and 0 for false, which is the only encoding
                // the read above maps back to true and false.
                parcel.writeByte(client.cardEnabled ? (byte) 1 : 0);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.SubscriptionState.cardEnabled";
            }

            @Override
            public void clone(final SubscriptionState dest, final SubscriptionState source) {
                dest.cardEnabled = source.cardEnabled;
            }
        });
        fields.put("cardState", new JacksonJsoner.FieldInfo<SubscriptionState, CardState>() {

            @Override
            public void read(SubscriptionState sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                // Same object path as balance, with CardState as the class given to every helper.
                sourceClass.cardState = JacksonJsoner.readObject(jp, vJsonRoot, CardState.class);
            }

            @Override
            public void read(SubscriptionState client, Parcel parcel) {
                client.cardState = Serializer.read(parcel,  CardState.class);
            }

            @Override
            public void write(SubscriptionState client, Parcel parcel) {
                Serializer.write(parcel, client.cardState, CardState.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.SubscriptionState.cardState";
            }

            @Override
            public void clone(final SubscriptionState dest, final SubscriptionState source) {
                // The destination gets the value returned by Copier.cloneObject, not the
                // source.cardState reference itself.
                dest.cardState = Copier.cloneObject(source.cardState, CardState.class);
            }
        });
        fields.put("extensionMessage", new JacksonJsoner.FieldInfo<SubscriptionState, String>() {

            @Override
            public void read(SubscriptionState sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                // Handled like caption: the token is read as text and interned only when it is
                // non-null.
                sourceClass.extensionMessage = jp.getValueAsString();
                if(sourceClass.extensionMessage != null) {
                    sourceClass.extensionMessage = sourceClass.extensionMessage.intern();
                }
            }

            @Override
            public void read(SubscriptionState client, Parcel parcel) {
                client.extensionMessage = parcel.readString();
                if(client.extensionMessage != null) {
                    client.extensionMessage = client.extensionMessage.intern();
                }
            }

            @Override
            public void write(SubscriptionState client, Parcel parcel) {
                // Writes the raw reference, so a null extensionMessage goes to the Parcel as
                // whatever writeString does with null, and the read path's null check then skips
                // intern.
                parcel.writeString(client.extensionMessage);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.SubscriptionState.extensionMessage";
            }

            @Override
            public void clone(final SubscriptionState dest, final SubscriptionState source) {
                dest.extensionMessage = source.extensionMessage;
            }
        });
        // hasActiveSubscription and hasInactiveSubscription are separate entries, and no handler
        // here checks them against each other, so both can be true or both false after any read.
        fields.put("hasActiveSubscription", new JacksonJsoner.FieldInfoBoolean<SubscriptionState>() {

            @Override
            public void read(SubscriptionState sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                sourceClass.hasActiveSubscription = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void read(SubscriptionState client, Parcel parcel) {
                // Uses the same 1/0 single-byte encoding as cardEnabled.
                client.hasActiveSubscription = parcel.readByte() == 1;
            }

            @Override
            public void write(SubscriptionState client, Parcel parcel) {
                parcel.writeByte(client.hasActiveSubscription ? (byte) 1 : 0);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.SubscriptionState.hasActiveSubscription";
            }

            @Override
            public void clone(final SubscriptionState dest, final SubscriptionState source) {
                dest.hasActiveSubscription = source.hasActiveSubscription;
            }
        });
        fields.put("hasInactiveSubscription", new JacksonJsoner.FieldInfoBoolean<SubscriptionState>() {

            @Override
            public void read(SubscriptionState sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                sourceClass.hasInactiveSubscription = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void read(SubscriptionState client, Parcel parcel) {
                // Reads only its own byte; the value does not depend on hasActiveSubscription.
                client.hasInactiveSubscription = parcel.readByte() == 1;
            }

            @Override
            public void write(SubscriptionState client, Parcel parcel) {
                parcel.writeByte(client.hasInactiveSubscription ? (byte) 1 : 0);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.SubscriptionState.hasInactiveSubscription";
            }

            @Override
            public void clone(final SubscriptionState dest, final SubscriptionState source) {
                dest.hasInactiveSubscription = source.hasInactiveSubscription;
            }
        });
        fields.put("isLoading", new JacksonJsoner.FieldInfoBoolean<SubscriptionState>() {

            @Override
            public void read(SubscriptionState sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                sourceClass.isLoading = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void read(SubscriptionState client, Parcel parcel) {
                // Same byte decoding as the other flags: only 1 gives true.
                client.isLoading = parcel.readByte() == 1;
            }

            @Override
            public void write(SubscriptionState client, Parcel parcel) {
                parcel.writeByte(client.isLoading ? (byte) 1 : 0);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.SubscriptionState.isLoading";
            }

            @Override
            public void clone(final SubscriptionState dest, final SubscriptionState source) {
                // A copy of a primitive, so later changes to source.isLoading do not reach dest.
                dest.isLoading = source.isLoading;
            }
        });
        fields.put("isOverdue", new JacksonJsoner.FieldInfoBoolean<SubscriptionState>() {

            @Override
            public void read(SubscriptionState sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                sourceClass.isOverdue = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void read(SubscriptionState client, Parcel parcel) {
                // isOverdue uses the same one-byte rule as the other flags.
                client.isOverdue = parcel.readByte() == 1;
            }

            @Override
            public void write(SubscriptionState client, Parcel parcel) {
                parcel.writeByte(client.isOverdue ? (byte) 1 : 0);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.SubscriptionState.isOverdue";
            }

            @Override
            public void clone(final SubscriptionState dest, final SubscriptionState source) {
                dest.isOverdue = source.isOverdue;
            }
        });
        fields.put("isRenewAvailable", new JacksonJsoner.FieldInfoBoolean<SubscriptionState>() {

            @Override
            public void read(SubscriptionState sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                // Like each boolean here, this field is filled only from tryParseBoolean's result,
                // with no default applied in this handler.
                sourceClass.isRenewAvailable = JacksonJsoner.tryParseBoolean(jp);
            }

            @Override
            public void read(SubscriptionState client, Parcel parcel) {
                client.isRenewAvailable = parcel.readByte() == 1;
            }

            @Override
            public void write(SubscriptionState client, Parcel parcel) {
                parcel.writeByte(client.isRenewAvailable ? (byte) 1 : 0);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.SubscriptionState.isRenewAvailable";
            }

            @Override
            public void clone(final SubscriptionState dest, final SubscriptionState source) {
                dest.isRenewAvailable = source.isRenewAvailable;
            }
        });
        fields.put("psIcons", new JacksonJsoner.FieldInfo<SubscriptionState, PsIcons>() {

            @Override
            public void read(SubscriptionState sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                // Same readObject, Serializer and Copier path as balance and cardState, typed with
                // PsIcons.
                sourceClass.psIcons = JacksonJsoner.readObject(jp, vJsonRoot, PsIcons.class);
            }

            @Override
            public void read(SubscriptionState client, Parcel parcel) {
                client.psIcons = Serializer.read(parcel,  PsIcons.class);
            }

            @Override
            public void write(SubscriptionState client, Parcel parcel) {
                Serializer.write(parcel, client.psIcons, PsIcons.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.SubscriptionState.psIcons";
            }

            @Override
            public void clone(final SubscriptionState dest, final SubscriptionState source) {
                dest.psIcons = Copier.cloneObject(source.psIcons, PsIcons.class);
            }
        });
        fields.put("psMethod", new JacksonJsoner.FieldInfo<SubscriptionState, PsMethod>() {

            @Override
            public void read(SubscriptionState sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                // The token is taken as text and resolved by readEnum against PsMethod, so the
                // value is matched by its string form instead of being read as a nested object
                // with readObject.
                sourceClass.psMethod = JacksonJsoner.readEnum(jp.getValueAsString(), PsMethod.class);
            }

            @Override
            public void read(SubscriptionState client, Parcel parcel) {
                // The Parcel path uses the dedicated readEnum/writeEnum pair instead of the
                // Serializer.read/write pair used for object fields.
                client.psMethod = Serializer.readEnum(parcel,  PsMethod.class);
            }

            @Override
            public void write(SubscriptionState client, Parcel parcel) {
                // writeEnum gets only the value, while readEnum also needs PsMethod.class to
                // rebuild it.
                Serializer.writeEnum(parcel, client.psMethod);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.SubscriptionState.psMethod";
            }

            @Override
            public void clone(final SubscriptionState dest, final SubscriptionState source) {
                // Copied by reference instead of through Copier, unlike the object-valued fields.
                dest.psMethod = source.psMethod;
            }
        });
        fields.put("renewalPsMethod", new JacksonJsoner.FieldInfo<SubscriptionState, PsMethod>() {

            @Override
            public void read(SubscriptionState sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                // Same conversion as psMethod; the two method fields are stored and read
                // independently, and neither falls back to the other.
                sourceClass.renewalPsMethod = JacksonJsoner.readEnum(jp.getValueAsString(), PsMethod.class);
            }

            @Override
            public void read(SubscriptionState client, Parcel parcel) {
                client.renewalPsMethod = Serializer.readEnum(parcel,  PsMethod.class);
            }

            @Override
            public void write(SubscriptionState client, Parcel parcel) {
                Serializer.writeEnum(parcel, client.renewalPsMethod);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.SubscriptionState.renewalPsMethod";
            }

            @Override
            public void clone(final SubscriptionState dest, final SubscriptionState source) {
                dest.renewalPsMethod = source.renewalPsMethod;
            }
        });
        fields.put("status", new JacksonJsoner.FieldInfo<SubscriptionState, String>() {

            @Override
            public void read(SubscriptionState sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                // status is kept as free text and interned, not resolved through readEnum as
                // psMethod is.
                sourceClass.status = jp.getValueAsString();
                if(sourceClass.status != null) {
                    sourceClass.status = sourceClass.status.intern();
                }
            }

            @Override
            public void read(SubscriptionState client, Parcel parcel) {
                client.status = parcel.readString();
                if(client.status != null) {
                    client.status = client.status.intern();
                }
            }

            @Override
            public void write(SubscriptionState client, Parcel parcel) {
                // Writes status unchanged; any interning is done again by the reader.
                parcel.writeString(client.status);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.SubscriptionState.status";
            }

            @Override
            public void clone(final SubscriptionState dest, final SubscriptionState source) {
                dest.status = source.status;
            }
        });
        fields.put("title", new JacksonJsoner.FieldInfo<SubscriptionState, String>() {

            @Override
            public void read(SubscriptionState sourceClass, JsonParser jp, JsonNode vJsonRoot) throws IOException {
                // Same null-checked intern as caption, extensionMessage and status.
                sourceClass.title = jp.getValueAsString();
                if(sourceClass.title != null) {
                    sourceClass.title = sourceClass.title.intern();
                }
            }

            @Override
            public void read(SubscriptionState client, Parcel parcel) {
                client.title = parcel.readString();
                if(client.title != null) {
                    client.title = client.title.intern();
                }
            }

            @Override
            public void write(SubscriptionState client, Parcel parcel) {
                parcel.writeString(client.title);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.SubscriptionState.title";
            }

            @Override
            public void clone(final SubscriptionState dest, final SubscriptionState source) {
                // A shared reference, as with the other String fields, which is enough because
                // String is immutable.
                dest.title = source.title;
            }
        });
    }
}
