/*
 * Builds the per-field handler table that lets generic mapping code fill a VersionInfo from JSON,
 * write it to and read it back from a Parcel, and copy one instance into another. fill adds every
 * entry, each an anonymous handler stored under its JSON name, and every read and clone in them
 * assigns straight into the public fields of the VersionInfo it is given. Handlers come in shapes
 * by field kind: nested objects and arrays go through JacksonJsoner, Serializer and Copier with a
 * class token, single Strings use the parser or Parcel directly and intern, and ints and booleans
 * use the FieldInfoInt and FieldInfoBoolean variants. create and createArray supply new
 * VersionInfo instances and arrays. The handlers declare no fields of their own, so the only
 * ordering that links them is the order in which a caller runs them against one Parcel.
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
import ru.valvonex.models.DeviceSettings;
import ru.valvonex.models.PasswordRules;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.models.adv.AdvCampaign;
import ru.valvonex.models.adv.AdvTimeoutParams;
import ru.valvonex.models.player.settings.PlayerSettings;

/**
 * Field table for VersionInfo. Each entry binds one JSON key to handlers that read the field from
 * JSON, read and write it in a Parcel, copy it between two instances and report a qualified name.
 * Every handler touches exactly one field, so the entries do not depend on each other.
 */
public final class VersionInfoObjectMap extends ObjectMap<String, IFieldInfo> {
    /**
     * Returns the same constant on every call; nothing in this class computes or changes it.
     */
    @Override
    public int getCurrentVersion() {
        return -762948243;
    }

    /**
     * The class argument is ignored, so this map only ever builds a VersionInfo. Asking it for
     * another type still returns a VersionInfo behind an unchecked cast, and the mismatch only
     * shows up as a ClassCastException where the caller uses the result.
     */
    @Override
    public <T> T create(Class<T> creator) {
        return (T) new VersionInfo();
    }

    /**
     * Allocates a VersionInfo array of length i with every slot null; a negative i throws
     * NegativeArraySizeException. The cast to T[] is unchecked, so a caller expecting an array of
     * an unrelated type fails at its own assignment, not here.
     */
    @Override
    public <T> T[] createArray(int i) {
        // For i = 3 the result holds three null slots, and they stay null until something assigns
        // them.
        return (T[]) new VersionInfo[i];
    }

    /**
     * Registers one handler per JSON key. Keys are the exact JSON names, case included, listed in
     * ASCII order with capitalised keys first. Map.put replaces the value on a repeated key, so a
     * second entry under an existing name would silently drop the first.
     */
    @Override
    public void fill(Map<String, IFieldInfo> aMap) {
        // Nested object field. The class token is passed to every helper because generics are
        // erased at run time, and the helpers cannot otherwise tell which type to build or copy.
        aMap.put("AdvCampaign", new JacksonJsoner.FieldInfo<VersionInfo, AdvCampaign>() {
            // Hands the parser, the current node and the AdvCampaign class token to
            // JacksonJsoner.readObject and stores the result. The assignment replaces the previous
            // reference outright, and readObject is never given the old AdvCampaign, so none of
            // that object's fields are carried into the new value.
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode node) throws IOException {
                vBase.AdvCampaign = JacksonJsoner.readObject(p, node, AdvCampaign.class);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                // Must mirror write below. A Parcel is read back in the order it was written, so a
                // change to one side has to be made to the other.
                vBase.AdvCampaign = Serializer.read(parcel, AdvCampaign.class);
            }

            // Passes the field to Serializer.write together with its class token, with no null
            // check here. Whatever Serializer lays down for a null or non-null AdvCampaign has to
            // be exactly what Serializer.read consumes in the read above, because this handler
            // adds nothing around the call.
            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                Serializer.write(parcel, vBase.AdvCampaign, AdvCampaign.class);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                // Goes through Copier instead of assigning the reference, unlike the String and
                // primitive fields further down.
                vDest.AdvCampaign = Copier.cloneObject(vSrc.AdvCampaign, AdvCampaign.class);
            }

            // The fully qualified class name plus the field name; this differs from the short JSON
            // key the entry is stored under.
            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.AdvCampaign";
            }
        });
        // Array of nested objects. The JSON path builds a list and converts it to an array, while
        // the Parcel and copy paths work on the array directly.
        aMap.put("AllAdvCampaigns", new JacksonJsoner.FieldInfo<VersionInfo, AdvCampaign[]>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode node) throws IOException {
                // Passing a zero-length array lets toArray allocate a result of the right size and
                // runtime type. An empty JSON array gives a length-0 array here.
                vBase.AllAdvCampaigns = JacksonJsoner.readArray(p, node, AdvCampaign.class).toArray(new AdvCampaign[0]);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                // Must pair with writeArray below so the element count and elements are consumed
                // exactly as they were written.
                vBase.AllAdvCampaigns = Serializer.readArray(parcel, AdvCampaign.class);
            }

            // Hands the array and its element class to Serializer.writeArray with no null or
            // length check of its own. A null array and a zero-length array both reach Serializer
            // unchanged, and it alone decides how each is recorded for readArray to restore.
            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                Serializer.writeArray(parcel, vBase.AllAdvCampaigns, AdvCampaign.class);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                // The destination gets the array Copier returns, not the source's reference.
                vDest.AllAdvCampaigns = Copier.cloneArray(vSrc.AllAdvCampaigns, AdvCampaign.class);
            }

            // Like every getName in this table, this returns the class path plus the field name.
            // Looking aMap up with this string would find nothing, since every key given to put is
            // the bare JSON name with no class prefix.
            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.AllAdvCampaigns";
            }
        });
        // Nested object entry with the same four data paths as AdvCampaign: readObject for JSON,
        // Serializer.read and Serializer.write for the Parcel, and Copier.cloneObject for copies.
        // The same DeviceSettings.class token is passed to all four, so changing the field's type
        // means changing every one of those calls together.
        aMap.put("DeviceSettings", new JacksonJsoner.FieldInfo<VersionInfo, DeviceSettings>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode node) throws IOException {
                vBase.DeviceSettings = JacksonJsoner.readObject(p, node, DeviceSettings.class);
            }

            // Serializer.read is given only the Parcel and the class token, so it has no access to
            // any DeviceSettings already in the field. The field is therefore replaced by whatever
            // Serializer.read returns, and it must consume exactly what the Serializer.write call
            // below produced.
            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.DeviceSettings = Serializer.read(parcel, DeviceSettings.class);
            }

            // Writes the nested settings object with its class token. Where its bytes fall
            // relative to other fields depends on when the caller runs this handler, not on
            // anything inside it.
            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                Serializer.write(parcel, vBase.DeviceSettings, DeviceSettings.class);
            }

            // Sets the destination to whatever Copier.cloneObject returns for the source's value.
            // The source's reference itself is never assigned to vDest here, which is the
            // difference from the String entries further down.
            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.DeviceSettings = Copier.cloneObject(vSrc.DeviceSettings, DeviceSettings.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.DeviceSettings";
            }
        });
        // Nested object entry shaped like DeviceSettings. The field and its type share the name
        // PasswordRules; in vBase.PasswordRules the name is a field access on vBase, while in
        // PasswordRules.class it can only be the imported type, since a class literal needs a type
        // name.
        aMap.put("PasswordRules", new JacksonJsoner.FieldInfo<VersionInfo, PasswordRules>() {
            // Both the parser and the JsonNode are forwarded to readObject; which of the two it
            // actually reads from is decided inside JacksonJsoner, so this handler makes no
            // assumption about the parser's position after the call.
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode node) throws IOException {
                vBase.PasswordRules = JacksonJsoner.readObject(p, node, PasswordRules.class);
            }

            // Reads a PasswordRules back with the same token that write uses below. Keeping both
            // calls in this one handler means a single edit changes both sides of the Parcel
            // format for this field.
            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.PasswordRules = Serializer.read(parcel, PasswordRules.class);
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                Serializer.write(parcel, vBase.PasswordRules, PasswordRules.class);
            }

            // Copier.cloneObject supplies the destination's value; vSrc.PasswordRules is read but
            // never stored into vDest directly.
            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.PasswordRules = Copier.cloneObject(vSrc.PasswordRules, PasswordRules.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.PasswordRules";
            }
        });
        // Nested object entry and the last capitalised key, so it is the last put before the
        // lower-case keys begin. Like the other nested objects, its handlers pass
        // PlayerSettings.class on every call.
        aMap.put("PlayerSettings", new JacksonJsoner.FieldInfo<VersionInfo, PlayerSettings>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode node) throws IOException {
                vBase.PlayerSettings = JacksonJsoner.readObject(p, node, PlayerSettings.class);
            }

            // Reads a PlayerSettings through Serializer with the same token the write below uses.
            // The read replaces the field entirely with Serializer's result, dropping any previous
            // instance.
            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.PlayerSettings = Serializer.read(parcel, PlayerSettings.class);
            }

            // Writes the settings object through Serializer with no null check here; null handling
            // is left to Serializer and must match what Serializer.read returns above.
            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                Serializer.write(parcel, vBase.PlayerSettings, PlayerSettings.class);
            }

            // Copied through Copier like the other nested objects, so vDest ends up with Copier's
            // result for vSrc's value rather than vSrc's reference.
            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.PlayerSettings = Copier.cloneObject(vSrc.PlayerSettings, PlayerSettings.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.PlayerSettings";
            }
        });
        // First plain String field. Every String entry has the same shape: read, intern when not
        // null, write as is, and share the reference on copy.
        aMap.put("abtest_exoplayer_for_mp4", new JacksonJsoner.FieldInfo<VersionInfo, String>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode node) throws IOException {
                // Jackson's getValueAsString returns the text of a JSON string and the text form
                // of a number or boolean. It returns null for a JSON null, an object or an array.
                vBase.abtest_exoplayer_for_mp4 = p.getValueAsString();
                // The null check is required, because calling intern on null would throw
                // NullPointerException.
                if (vBase.abtest_exoplayer_for_mp4 != null) {
                    // intern makes equal values share one String instance, so repeated reads of
                    // the same text do not keep separate copies alive.
                    vBase.abtest_exoplayer_for_mp4 = vBase.abtest_exoplayer_for_mp4.intern();
                }
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                // Parcel strings are interned the same way. A value read back from a Parcel is
                // therefore the same instance as one read from JSON with equal text.
                vBase.abtest_exoplayer_for_mp4 = parcel.readString();
                if (vBase.abtest_exoplayer_for_mp4 != null) {
                    vBase.abtest_exoplayer_for_mp4 = vBase.abtest_exoplayer_for_mp4.intern();
                }
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                // Written without a null check; how null is stored is left to Parcel.writeString.
                parcel.writeString(vBase.abtest_exoplayer_for_mp4);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                // Sharing the reference is enough because String is immutable.
                vDest.abtest_exoplayer_for_mp4 = vSrc.abtest_exoplayer_for_mp4;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.abtest_exoplayer_for_mp4";
            }
        });
        // Nested object, handled the same way as AdvCampaign. The class token travels with each
        // call for the same erasure reason.
        aMap.put("advTimeoutParams", new JacksonJsoner.FieldInfo<VersionInfo, AdvTimeoutParams>() {
            // Unlike the other nested objects, the key and field here start in lower case. The put
            // key, the field and the suffix of getName are all spelled advTimeoutParams, letter
            // for letter.
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode node) throws IOException {
                vBase.advTimeoutParams = JacksonJsoner.readObject(p, node, AdvTimeoutParams.class);
            }

            // Serializer.read for the AdvTimeoutParams token has to consume exactly what the write
            // below produced for the same token, or every field read after this one would start at
            // the wrong place.
            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.advTimeoutParams = Serializer.read(parcel, AdvTimeoutParams.class);
            }

            // Writes the timeout object with its class token; as elsewhere in this table there is
            // no null check, so a null field goes to Serializer as it is.
            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                Serializer.write(parcel, vBase.advTimeoutParams, AdvTimeoutParams.class);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                // Copied through Copier, not by reference, like the other nested objects.
                vDest.advTimeoutParams = Copier.cloneObject(vSrc.advTimeoutParams, AdvTimeoutParams.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.advTimeoutParams";
            }
        });
        // First int field. Int entries use the FieldInfoInt variant; the node parameter n is not
        // used, and the value comes from the parser's current token.
        aMap.put("adv_count_in_block", new JacksonJsoner.FieldInfoInt<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                // tryParseInteger reads from the parser p only; whatever it yields for a missing
                // or non-numeric value is decided inside JacksonJsoner.
                vBase.adv_count_in_block = JacksonJsoner.tryParseInteger(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                // readInt must pair with writeInt in write. If either side changed width, every
                // field read after this one would be shifted.
                vBase.adv_count_in_block = parcel.readInt();
            }

            // Writes the int as held. A negative value read from JSON is not rejected here and
            // reaches the Parcel unchanged, then comes back unchanged through readInt.
            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeInt(vBase.adv_count_in_block);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                // A primitive copy, so source and destination never share state for this field.
                vDest.adv_count_in_block = vSrc.adv_count_in_block;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.adv_count_in_block";
            }
        });
        // First boolean field. Booleans travel through a Parcel as a single byte: 1 for true, 0
        // for false.
        aMap.put("allow_google_plus", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                // tryParseBoolean reads from the parser p; the node parameter n is not used.
                vBase.allow_google_plus = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                // Only the byte 1 reads as true. Any other byte, not just 0, reads back as false.
                vBase.allow_google_plus = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                // Writes exactly 1 or 0 so that the read side's == 1 test restores the same value.
                parcel.writeByte(vBase.allow_google_plus ? (byte) 1 : (byte) 0);
            }

            // Primitive copy: a true in vSrc gives a true in vDest, and a later change to either
            // object's flag leaves the other object as it was.
            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.allow_google_plus = vSrc.allow_google_plus;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.allow_google_plus";
            }
        });
        // Boolean entry with the same FieldInfoBoolean shape as the previous one. Round trip
        // through a Parcel: true is written as (byte) 1, readByte returns 1, and 1 == 1 restores
        // true; false is written as 0, and 0 == 1 gives false.
        aMap.put("allow_sms_registration", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.allow_sms_registration = JacksonJsoner.tryParseBoolean(p);
            }

            // Reads exactly one byte, matching the single writeByte below, so this field consumes
            // the same amount that it wrote.
            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.allow_sms_registration = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.allow_sms_registration ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.allow_sms_registration = vSrc.allow_sms_registration;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.allow_sms_registration";
            }
        });
        // Boolean entry. The JSON side hands only the parser p to tryParseBoolean, so how a
        // string, number or null token turns into a boolean is decided inside JacksonJsoner and
        // not in this handler.
        aMap.put("authorize_on_entry", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.authorize_on_entry = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.authorize_on_entry = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.authorize_on_entry ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.authorize_on_entry = vSrc.authorize_on_entry;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.authorize_on_entry";
            }
        });
        // Boolean entry. Its read, write and clone methods touch only this one field, leaving
        // every other field of vBase or vDest as it was.
        aMap.put("chromecast_disabled", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.chromecast_disabled = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.chromecast_disabled = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.chromecast_disabled ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.chromecast_disabled = vSrc.chromecast_disabled;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.chromecast_disabled";
            }
        });
        // Boolean entry. getName returns the qualified path ending in the field name, while the
        // map key stays the bare JSON name confirm_email_trial.
        aMap.put("confirm_email_trial", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.confirm_email_trial = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.confirm_email_trial = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.confirm_email_trial ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.confirm_email_trial = vSrc.confirm_email_trial;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.confirm_email_trial";
            }
        });
        // Boolean entry. A JSON read always assigns the field, so any earlier value is overwritten
        // by whatever tryParseBoolean returns for the parser's current token.
        aMap.put("connectsdk_disabled", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.connectsdk_disabled = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.connectsdk_disabled = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.connectsdk_disabled ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.connectsdk_disabled = vSrc.connectsdk_disabled;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.connectsdk_disabled";
            }
        });
        // Int field with the same Parcel contract as adv_count_in_block: one writeInt, one
        // readInt, in matching order.
        aMap.put("cookie_lifetime", new JacksonJsoner.FieldInfoInt<VersionInfo>() {
            // Whatever tryParseInteger returns is stored as is; this handler applies no clamping
            // and no unit conversion to the lifetime value.
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.cookie_lifetime = JacksonJsoner.tryParseInteger(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.cookie_lifetime = parcel.readInt();
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeInt(vBase.cookie_lifetime);
            }

            // Plain int assignment. For a source value of 3600 the destination holds 3600
            // afterwards, and a later change to the source does not reach it.
            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.cookie_lifetime = vSrc.cookie_lifetime;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.cookie_lifetime";
            }
        });
        // Boolean entry. Round trip: true is written as 1, read back as 1, and the == 1 test
        // restores true; false is written as 0 and comes back false.
        aMap.put("critical_update", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.critical_update = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.critical_update = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.critical_update ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.critical_update = vSrc.critical_update;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.critical_update";
            }
        });
        // Int entry on FieldInfoInt. It reads from JSON with tryParseInteger on the parser, from a
        // Parcel with one readInt, writes with one writeInt, and copies by value.
        aMap.put("day_count_for_mastercard", new JacksonJsoner.FieldInfoInt<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.day_count_for_mastercard = JacksonJsoner.tryParseInteger(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.day_count_for_mastercard = parcel.readInt();
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeInt(vBase.day_count_for_mastercard);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.day_count_for_mastercard = vSrc.day_count_for_mastercard;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.day_count_for_mastercard";
            }
        });
        // Int entry shaped exactly like the one above; only the key and the field it reads and
        // writes differ.
        aMap.put("day_count_for_trial_for_buyers", new JacksonJsoner.FieldInfoInt<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.day_count_for_trial_for_buyers = JacksonJsoner.tryParseInteger(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.day_count_for_trial_for_buyers = parcel.readInt();
            }

            // One writeInt per call, matching the single readInt above; adding a second value here
            // would require the read to take it too.
            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeInt(vBase.day_count_for_trial_for_buyers);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.day_count_for_trial_for_buyers = vSrc.day_count_for_trial_for_buyers;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.day_count_for_trial_for_buyers";
            }
        });
        // Boolean entry. Its clone and both reads assign unconditionally, so a VersionInfo passed
        // to any of them loses its previous value for this flag.
        aMap.put("default_mediaplayer", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.default_mediaplayer = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.default_mediaplayer = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.default_mediaplayer ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.default_mediaplayer = vSrc.default_mediaplayer;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.default_mediaplayer";
            }
        });
        // String field with the same read, intern and share-on-copy shape as
        // abtest_exoplayer_for_mp4.
        aMap.put("description", new JacksonJsoner.FieldInfo<VersionInfo, String>() {
            // Reads from the parser's current token. For a JSON number such as 5 the field becomes
            // the text "5", because getValueAsString returns the text form of scalar values.
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode node) throws IOException {
                vBase.description = p.getValueAsString();
                if (vBase.description != null) {
                    // Interned like every other single String field. Text with many distinct
                    // values still goes into the shared string pool.
                    vBase.description = vBase.description.intern();
                }
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.description = parcel.readString();
                if (vBase.description != null) {
                    vBase.description = vBase.description.intern();
                }
            }

            // Writes the reference as held, with no trimming or length check; text of any size
            // goes straight to writeString.
            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeString(vBase.description);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.description = vSrc.description;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.description";
            }
        });
        // Boolean entry. It is read from JSON through tryParseBoolean on p, stored in a Parcel as
        // a single byte, and copied by primitive assignment.
        aMap.put("disable_fake_bufs_filter", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.disable_fake_bufs_filter = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.disable_fake_bufs_filter = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.disable_fake_bufs_filter ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.disable_fake_bufs_filter = vSrc.disable_fake_bufs_filter;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.disable_fake_bufs_filter";
            }
        });
        // The key here spells disabled_ while the entry above spells disable_; each put key
        // matches its own field name letter for letter.
        aMap.put("disabled_rebilling", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.disabled_rebilling = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.disabled_rebilling = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.disabled_rebilling ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.disabled_rebilling = vSrc.disabled_rebilling;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.disabled_rebilling";
            }
        });
        // Boolean entry placed by ASCII order after the disable keys; its handlers read and write
        // no field other than this one.
        aMap.put("enable_mraid", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.enable_mraid = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.enable_mraid = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.enable_mraid ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.enable_mraid = vSrc.enable_mraid;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.enable_mraid";
            }
        });
        // Boolean entry. write makes one writeByte call and read one readByte call, keeping the
        // per-field call counts equal on both sides of the Parcel.
        aMap.put("enable_vigo", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.enable_vigo = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.enable_vigo = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.enable_vigo ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.enable_vigo = vSrc.enable_vigo;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.enable_vigo";
            }
        });
        // First of the endscreen int entries. Its Parcel read consumes exactly one int, matching
        // its single writeInt.
        aMap.put("endscreen_nextvideo_timer", new JacksonJsoner.FieldInfoInt<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.endscreen_nextvideo_timer = JacksonJsoner.tryParseInteger(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.endscreen_nextvideo_timer = parcel.readInt();
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeInt(vBase.endscreen_nextvideo_timer);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.endscreen_nextvideo_timer = vSrc.endscreen_nextvideo_timer;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.endscreen_nextvideo_timer";
            }
        });
        // Int entry. clone copies the primitive, so vDest receives vSrc's current value; for
        // example 15 stays 15, and later changes to either side stay separate.
        aMap.put("endscreen_rating_timer", new JacksonJsoner.FieldInfoInt<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.endscreen_rating_timer = JacksonJsoner.tryParseInteger(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.endscreen_rating_timer = parcel.readInt();
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeInt(vBase.endscreen_rating_timer);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.endscreen_rating_timer = vSrc.endscreen_rating_timer;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.endscreen_rating_timer";
            }
        });
        // Int entry holding the value as read. Nothing here limits it to a set of allowed numbers,
        // so any int coming from JSON or a Parcel is stored.
        aMap.put("endscreen_variant", new JacksonJsoner.FieldInfoInt<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.endscreen_variant = JacksonJsoner.tryParseInteger(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.endscreen_variant = parcel.readInt();
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeInt(vBase.endscreen_variant);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.endscreen_variant = vSrc.endscreen_variant;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.endscreen_variant";
            }
        });
        // String array. The JSON read goes through the generic array reader, while the Parcel side
        // uses the dedicated string-array helpers.
        aMap.put("excluded_cast_receivers", new JacksonJsoner.FieldInfo<VersionInfo, String[]>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode node) throws IOException {
                // Array elements are not interned, unlike the single String fields. An empty JSON
                // array gives a length-0 array.
                vBase.excluded_cast_receivers = JacksonJsoner.readArray(p, node, String.class).toArray(new String[0]);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                // Must pair with writeStringArray below; the two calls share the layout of count
                // and elements.
                vBase.excluded_cast_receivers = Serializer.readStringArray(parcel);
            }

            // Hands the array to writeStringArray with no null check here. How writeStringArray
            // records a null array must match what readStringArray returns for it above.
            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                Serializer.writeStringArray(parcel, vBase.excluded_cast_receivers);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                // The destination gets the array Copier returns for String.class, not the source's
                // reference. Later changes to one array's slots therefore depend on what Copier
                // hands back.
                vDest.excluded_cast_receivers = Copier.cloneArray(vSrc.excluded_cast_receivers, String.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.excluded_cast_receivers";
            }
        });
        // Boolean entry. JSON and Parcel reads land in the same field, so a later read from either
        // source overwrites an earlier one.
        aMap.put("extended_logging", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.extended_logging = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.extended_logging = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.extended_logging ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.extended_logging = vSrc.extended_logging;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.extended_logging";
            }
        });
        // Boolean entry. The conditional in write maps true to (byte) 1 and false to (byte) 0 and
        // can produce no other byte.
        aMap.put("failed_version", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.failed_version = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.failed_version = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.failed_version ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.failed_version = vSrc.failed_version;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.failed_version";
            }
        });
        // Boolean entry, one of two keys sharing the fz_show_payment_ prefix; each still maps to
        // its own separate field.
        aMap.put("fz_show_payment_credentials_form", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.fz_show_payment_credentials_form = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.fz_show_payment_credentials_form = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.fz_show_payment_credentials_form ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.fz_show_payment_credentials_form = vSrc.fz_show_payment_credentials_form;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.fz_show_payment_credentials_form";
            }
        });
        // Second entry with the fz_show_payment_ prefix. ASCII order puts credentials_form first
        // because c (99) sorts before s (115).
        aMap.put("fz_show_payment_statement_button", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.fz_show_payment_statement_button = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.fz_show_payment_statement_button = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.fz_show_payment_statement_button ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.fz_show_payment_statement_button = vSrc.fz_show_payment_statement_button;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.fz_show_payment_statement_button";
            }
        });
        // String field handled like abtest_exoplayer_for_mp4. A null from JSON or the Parcel stays
        // null and skips intern.
        aMap.put("ga_id", new JacksonJsoner.FieldInfo<VersionInfo, String>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode node) throws IOException {
                vBase.ga_id = p.getValueAsString();
                if (vBase.ga_id != null) {
                    vBase.ga_id = vBase.ga_id.intern();
                }
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.ga_id = parcel.readString();
                if (vBase.ga_id != null) {
                    vBase.ga_id = vBase.ga_id.intern();
                }
            }

            // Writes the id, which may be null, straight to the Parcel. The read above treats a
            // null from readString as null and skips intern, so whatever null handling writeString
            // has passes through unchanged.
            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeString(vBase.ga_id);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.ga_id = vSrc.ga_id;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.ga_id";
            }
        });
        // String array handled the same way as excluded_cast_receivers.
        aMap.put("google_play_billing_rules", new JacksonJsoner.FieldInfo<VersionInfo, String[]>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode node) throws IOException {
                // toArray with a zero-length array sizes the result to the list. An empty JSON
                // array yields an empty, non-null array.
                vBase.google_play_billing_rules = JacksonJsoner.readArray(p, node, String.class).toArray(new String[0]);
            }

            // Unlike the object-array entry, this read passes no class token; readStringArray is
            // given only the Parcel, and its result goes straight into the String[] field.
            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.google_play_billing_rules = Serializer.readStringArray(parcel);
            }

            // Pairs with readStringArray above. Both sides go through Serializer's string-array
            // helpers, not one writeString per element.
            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                Serializer.writeStringArray(parcel, vBase.google_play_billing_rules);
            }

            // Copier.cloneArray gets String.class as the element type. The elements are immutable
            // Strings, so even if the copy holds the same String objects as the source, neither
            // array can alter the text the other holds.
            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.google_play_billing_rules = Copier.cloneArray(vSrc.google_play_billing_rules, String.class);
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.google_play_billing_rules";
            }
        });
        // Int entry. Example round trip: write calls writeInt(1800), and when the Parcel is read
        // in the same order, readInt returns 1800 into the field.
        aMap.put("hit_lifetime", new JacksonJsoner.FieldInfoInt<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.hit_lifetime = JacksonJsoner.tryParseInteger(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.hit_lifetime = parcel.readInt();
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeInt(vBase.hit_lifetime);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.hit_lifetime = vSrc.hit_lifetime;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.hit_lifetime";
            }
        });
        // Boolean entry. A JSON true becomes byte 1 on write and true again on read, and a false
        // becomes byte 0 and reads back as false.
        aMap.put("is_gdpr", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.is_gdpr = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.is_gdpr = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.is_gdpr ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.is_gdpr = vSrc.is_gdpr;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.is_gdpr";
            }
        });
        // Int field. Parcel width and order match the other int entries.
        aMap.put("last_version_id", new JacksonJsoner.FieldInfoInt<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.last_version_id = JacksonJsoner.tryParseInteger(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                // Paired with writeInt in write; the read order must track the write order.
                vBase.last_version_id = parcel.readInt();
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeInt(vBase.last_version_id);
            }

            // Copies the int directly; unlike the nested objects, no Copier call is used because
            // there is no reference to share.
            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.last_version_id = vSrc.last_version_id;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.last_version_id";
            }
        });
        // Boolean entry, read, written and copied the same way as every other flag in this table.
        aMap.put("paywall", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.paywall = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.paywall = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.paywall ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.paywall = vSrc.paywall;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.paywall";
            }
        });
        // Int entry. The stored level is whatever int tryParseInteger yields, with no bounds
        // applied here.
        aMap.put("player_log_level", new JacksonJsoner.FieldInfoInt<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.player_log_level = JacksonJsoner.tryParseInteger(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.player_log_level = parcel.readInt();
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeInt(vBase.player_log_level);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.player_log_level = vSrc.player_log_level;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.player_log_level";
            }
        });
        // Boolean entry. As with every flag here, the JSON key matches the text after the last dot
        // of the getName result.
        aMap.put("profile_watching_disabled", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.profile_watching_disabled = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.profile_watching_disabled = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.profile_watching_disabled ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.profile_watching_disabled = vSrc.profile_watching_disabled;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.profile_watching_disabled";
            }
        });
        // Int entry next to endscreen_variant but under its own key and field; neither entry ever
        // reads or writes the other's value.
        aMap.put("series_endscreen_variant", new JacksonJsoner.FieldInfoInt<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.series_endscreen_variant = JacksonJsoner.tryParseInteger(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.series_endscreen_variant = parcel.readInt();
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeInt(vBase.series_endscreen_variant);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.series_endscreen_variant = vSrc.series_endscreen_variant;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.series_endscreen_variant";
            }
        });
        // First of three show_ flags. They sort by the letter after show_: a, then l, then n.
        aMap.put("show_adv_refusing_button", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.show_adv_refusing_button = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.show_adv_refusing_button = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.show_adv_refusing_button ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.show_adv_refusing_button = vSrc.show_adv_refusing_button;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.show_adv_refusing_button";
            }
        });
        // Second show_ flag. It uses the single-byte encoding, so a Parcel holding byte 0 at this
        // position restores false.
        aMap.put("show_login_by_code", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.show_login_by_code = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.show_login_by_code = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.show_login_by_code ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.show_login_by_code = vSrc.show_login_by_code;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.show_login_by_code";
            }
        });
        // Third show_ flag, handled exactly like the other two.
        aMap.put("show_new_year_decoration", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.show_new_year_decoration = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.show_new_year_decoration = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.show_new_year_decoration ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.show_new_year_decoration = vSrc.show_new_year_decoration;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.show_new_year_decoration";
            }
        });
        // Int entry. tryParseInteger is called on p alone, so the node passed in as n plays no
        // part in the value.
        aMap.put("start_auth_motivation_period", new JacksonJsoner.FieldInfoInt<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.start_auth_motivation_period = JacksonJsoner.tryParseInteger(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.start_auth_motivation_period = parcel.readInt();
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeInt(vBase.start_auth_motivation_period);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.start_auth_motivation_period = vSrc.start_auth_motivation_period;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.start_auth_motivation_period";
            }
        });
        // Int field read with tryParseInteger like the others; the parser's current token supplies
        // the value.
        aMap.put("start_guide_content_id", new JacksonJsoner.FieldInfoInt<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.start_guide_content_id = JacksonJsoner.tryParseInteger(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.start_guide_content_id = parcel.readInt();
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeInt(vBase.start_guide_content_id);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.start_guide_content_id = vSrc.start_guide_content_id;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.start_guide_content_id";
            }
        });
        // String field. The null check before intern matters here as in every other String entry.
        aMap.put("start_guide_first_frame", new JacksonJsoner.FieldInfo<VersionInfo, String>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode node) throws IOException {
                vBase.start_guide_first_frame = p.getValueAsString();
                if (vBase.start_guide_first_frame != null) {
                    vBase.start_guide_first_frame = vBase.start_guide_first_frame.intern();
                }
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.start_guide_first_frame = parcel.readString();
                if (vBase.start_guide_first_frame != null) {
                    vBase.start_guide_first_frame = vBase.start_guide_first_frame.intern();
                }
            }

            // Written with writeString like the other single Strings. Interning on read has no
            // effect on what is written.
            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeString(vBase.start_guide_first_frame);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.start_guide_first_frame = vSrc.start_guide_first_frame;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.start_guide_first_frame";
            }
        });
        // Int entry. The start_ keys come before startscreen_ because at the sixth character _
        // (95) sorts before s (115).
        aMap.put("startscreen_promo_period", new JacksonJsoner.FieldInfoInt<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.startscreen_promo_period = JacksonJsoner.tryParseInteger(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.startscreen_promo_period = parcel.readInt();
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeInt(vBase.startscreen_promo_period);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.startscreen_promo_period = vSrc.startscreen_promo_period;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.startscreen_promo_period";
            }
        });
        // Int entry next to subsite_title below. They are separate fields with separate handlers,
        // and nothing here keeps the two consistent with each other.
        aMap.put("subsite_id", new JacksonJsoner.FieldInfoInt<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.subsite_id = JacksonJsoner.tryParseInteger(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.subsite_id = parcel.readInt();
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeInt(vBase.subsite_id);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.subsite_id = vSrc.subsite_id;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.subsite_id";
            }
        });
        // String field. Equal values from JSON and from a Parcel end up as the same interned
        // instance.
        aMap.put("subsite_title", new JacksonJsoner.FieldInfo<VersionInfo, String>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode node) throws IOException {
                vBase.subsite_title = p.getValueAsString();
                if (vBase.subsite_title != null) {
                    vBase.subsite_title = vBase.subsite_title.intern();
                }
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.subsite_title = parcel.readString();
                if (vBase.subsite_title != null) {
                    vBase.subsite_title = vBase.subsite_title.intern();
                }
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeString(vBase.subsite_title);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.subsite_title = vSrc.subsite_title;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.subsite_title";
            }
        });
        // Int entry. It sorts before the trial_for_ keys because a (97) precedes f (102).
        aMap.put("trial_availability_period", new JacksonJsoner.FieldInfoInt<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.trial_availability_period = JacksonJsoner.tryParseInteger(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.trial_availability_period = parcel.readInt();
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeInt(vBase.trial_availability_period);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.trial_availability_period = vSrc.trial_availability_period;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.trial_availability_period";
            }
        });
        // String field with the same shape as the others. It is interned on both read paths and
        // shared by reference on copy.
        aMap.put("trial_for_buyers_certificate_key", new JacksonJsoner.FieldInfo<VersionInfo, String>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode node) throws IOException {
                vBase.trial_for_buyers_certificate_key = p.getValueAsString();
                if (vBase.trial_for_buyers_certificate_key != null) {
                    vBase.trial_for_buyers_certificate_key = vBase.trial_for_buyers_certificate_key.intern();
                }
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.trial_for_buyers_certificate_key = parcel.readString();
                if (vBase.trial_for_buyers_certificate_key != null) {
                    vBase.trial_for_buyers_certificate_key = vBase.trial_for_buyers_certificate_key.intern();
                }
            }

            // Writes the key string as held. Apart from intern on the two read paths, this handler
            // does nothing to the value in either direction.
            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeString(vBase.trial_for_buyers_certificate_key);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.trial_for_buyers_certificate_key = vSrc.trial_for_buyers_certificate_key;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.trial_for_buyers_certificate_key";
            }
        });
        // String field handled exactly like trial_for_buyers_certificate_key.
        aMap.put("trial_for_mastercard_certificate_key", new JacksonJsoner.FieldInfo<VersionInfo, String>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode node) throws IOException {
                vBase.trial_for_mastercard_certificate_key = p.getValueAsString();
                if (vBase.trial_for_mastercard_certificate_key != null) {
                    vBase.trial_for_mastercard_certificate_key = vBase.trial_for_mastercard_certificate_key.intern();
                }
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.trial_for_mastercard_certificate_key = parcel.readString();
                if (vBase.trial_for_mastercard_certificate_key != null) {
                    vBase.trial_for_mastercard_certificate_key = vBase.trial_for_mastercard_certificate_key.intern();
                }
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeString(vBase.trial_for_mastercard_certificate_key);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.trial_for_mastercard_certificate_key = vSrc.trial_for_mastercard_certificate_key;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.trial_for_mastercard_certificate_key";
            }
        });
        // Boolean entry. ASCII order puts it after the trial_ keys, since r (114) sorts before u
        // (117) in the second letter.
        aMap.put("turn_off_cards_on_version", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.turn_off_cards_on_version = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.turn_off_cards_on_version = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.turn_off_cards_on_version ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.turn_off_cards_on_version = vSrc.turn_off_cards_on_version;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.turn_off_cards_on_version";
            }
        });
        // Boolean entry. tu sorts before tv, so it comes straight after turn_off_cards_on_version.
        aMap.put("tvchannels_enabled", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.tvchannels_enabled = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.tvchannels_enabled = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.tvchannels_enabled ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.tvchannels_enabled = vSrc.tvchannels_enabled;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.tvchannels_enabled";
            }
        });
        // Boolean entry. It comes before userecho_token because, after the shared use, _ (95)
        // sorts before r (114).
        aMap.put("use_content_onboarding", new JacksonJsoner.FieldInfoBoolean<VersionInfo>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode n) throws IOException {
                vBase.use_content_onboarding = JacksonJsoner.tryParseBoolean(p);
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.use_content_onboarding = parcel.readByte() == 1;
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeByte(vBase.use_content_onboarding ? (byte) 1 : (byte) 0);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.use_content_onboarding = vSrc.use_content_onboarding;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.use_content_onboarding";
            }
        });
        // String field. It is interned on read, written as is, and shared by reference on copy.
        aMap.put("userecho_token", new JacksonJsoner.FieldInfo<VersionInfo, String>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode node) throws IOException {
                vBase.userecho_token = p.getValueAsString();
                if (vBase.userecho_token != null) {
                    vBase.userecho_token = vBase.userecho_token.intern();
                }
            }

            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.userecho_token = parcel.readString();
                if (vBase.userecho_token != null) {
                    vBase.userecho_token = vBase.userecho_token.intern();
                }
            }

            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeString(vBase.userecho_token);
            }

            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.userecho_token = vSrc.userecho_token;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.userecho_token";
            }
        });
        // Last entry in ASCII key order. It is a String field handled like the others.
        aMap.put("version", new JacksonJsoner.FieldInfo<VersionInfo, String>() {
            @Override
            public void read(VersionInfo vBase, JsonParser p, JsonNode node) throws IOException {
                vBase.version = p.getValueAsString();
                if (vBase.version != null) {
                    // Interning here means equal version strings read at different times are the
                    // same instance, so == happens to hold between them. Comparisons should still
                    // use equals, since nothing forces callers to intern their side.
                    vBase.version = vBase.version.intern();
                }
            }

            // Same null check and intern as the JSON path above, so a null read from the Parcel
            // leaves version null.
            @Override
            public void read(VersionInfo vBase, Parcel parcel) {
                vBase.version = parcel.readString();
                if (vBase.version != null) {
                    vBase.version = vBase.version.intern();
                }
            }

            // version is the last key put into the table, but where its value falls in the Parcel
            // depends on when the caller runs this handler, not on its place in fill.
            @Override
            public void write(VersionInfo vBase, Parcel parcel) {
                parcel.writeString(vBase.version);
            }

            // Shares the interned reference, so vDest.version == vSrc.version holds right after
            // this call.
            @Override
            public void clone(VersionInfo vDest, VersionInfo vSrc) {
                vDest.version = vSrc.version;
            }

            @Override
            public String getName() {
                return "ru.valvonex.models.VersionInfo.version";
            }
        });
    }
}
