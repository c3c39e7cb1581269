/*
 * Describes how each field of PollScreenInitData is read from JSON, read from and written to a
 * Parcel, and copied from one instance to another. fill puts one handler per JSON key into the
 * supplied map. Each handler pairs a Jackson read, a Parcel read and write that mirror each other,
 * a clone step and a fully qualified field name. create and createArray give the mapping layer
 * fresh model instances and typed arrays, and getCurrentVersion reports a fixed number. Strings
 * are interned on every read, the int array is copied on clone, and the other scalar fields are
 * copied by value.
 */
package ru.valvonex.processor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import ru.valvonex.constants.GupActions;
import ru.valvonex.mapping.Copier;
import ru.valvonex.mapping.IFieldInfo;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.ObjectMap;
import ru.valvonex.mapping.Parcel;
import ru.valvonex.mapping.Serializer;
import ru.valvonex.models.screen.initdata.PollScreenInitData;

/**
 * An ObjectMap whose keys are the JSON field names and whose values are the IFieldInfo handlers
 * for those fields.
 */
public final class PollScreenInitDataObjectMap extends ObjectMap<String, IFieldInfo> {
  /**
   * Ignores the requested class and always builds a PollScreenInitData, so the unchecked cast only
   * holds when callers ask for that type or a supertype.
   */
  @Override public <T> T create(Class<T> cl) { return (T) new PollScreenInitData(); }
  @Override
  public <T> T[] createArray(int size) { return (T[]) new PollScreenInitData[size]; }
  /**
   * Returns a hard-coded value, not one derived from the field list, so adding or changing a field
   * below leaves it unchanged unless it is edited too.
   */
  @Override public int getCurrentVersion() { return -549218442; }

  @Override
  public void fill(Map map) {
    // Both read paths replace the whole array; nothing is merged into an array the object already
    // holds.
    map.put("answerIds", new JacksonJsoner.FieldInfo<PollScreenInitData, int[]>() {

      @Override
      public void read(PollScreenInitData obj, JsonParser jp, JsonNode parent) throws IOException {
         obj.answerIds = JacksonJsoner.readIntArray(jp); 
      }

      @Override
      public void read(PollScreenInitData obj, Parcel in) {
        obj.answerIds = Serializer.readIntArray(in);
      }

      @Override
      public void write(PollScreenInitData obj, Parcel out) {
        Serializer.writeIntArray(out, obj.answerIds);
      }

      @Override
      public void clone(PollScreenInitData to, PollScreenInitData from) {
         // Copies the array so that source and target never share it, and mutating to.answerIds
         // afterwards leaves from.answerIds unchanged. A null source yields null, and an empty
         // array yields a new empty array.
         to.answerIds = from.answerIds == null ? null : Arrays.copyOf(from.answerIds, from.answerIds.length); 
      }

      @Override
      public String getName() { return "ru.valvonex.models.screen.initdata.PollScreenInitData.answerIds"; }
    });
    map.put("campaignId", new JacksonJsoner.FieldInfoInt<PollScreenInitData>() {

      @Override
      public void read(PollScreenInitData obj, JsonParser jp, JsonNode parent) throws IOException {
         // Whatever tryParseInteger returns for the current token is stored directly in the int
         // field, with no range check here.
         obj.campaignId = JacksonJsoner.tryParseInteger(jp); 
      }

      @Override
      public void read(PollScreenInitData obj, Parcel in) {
        // Must consume exactly the value that write stores with writeInt, or every later read from
        // the same Parcel falls out of step.
        obj.campaignId = in.readInt();
      }

      @Override
      public void write(PollScreenInitData obj, Parcel out) {
        out.writeInt(obj.campaignId);
      }

      @Override
      public void clone(PollScreenInitData to, PollScreenInitData from) {
         to.campaignId = from.campaignId; 
      }

      @Override
      public String getName() { return "ru.valvonex.models.screen.initdata.PollScreenInitData.campaignId"; }
    });
    map.put("gupAction", new JacksonJsoner.FieldInfo<PollScreenInitData, GupActions>() {

      @Override
      public void read(PollScreenInitData obj, JsonParser jp, JsonNode parent) throws IOException {
         // Passes the parent node as well as the parser, so the shared object reader builds
         // GupActions instead of this handler reading it field by field.
         obj.gupAction = JacksonJsoner.readObject(jp, parent, GupActions.class); 
      }

      @Override
      public void read(PollScreenInitData obj, Parcel in) {
        obj.gupAction = Serializer.read(in, GupActions.class);
      }

      @Override
      public void write(PollScreenInitData obj, Parcel out) {
        // The class token is passed so Serializer can handle this nested object; the Parcel read
        // above uses the same token to rebuild it.
        Serializer.write(out, obj.gupAction, GupActions.class);
      }

      @Override
      public void clone(PollScreenInitData to, PollScreenInitData from) {
         // Goes through Copier.cloneObject instead of sharing the reference, as the int and String
         // fields do. How deep the copy goes is decided by Copier.
         to.gupAction = Copier.cloneObject(from.gupAction, GupActions.class); 
      }

      @Override
      public String getName() { return "ru.valvonex.models.screen.initdata.PollScreenInitData.gupAction"; }
    });
    map.put("isGooglePlaySubscription", new JacksonJsoner.FieldInfoBoolean<PollScreenInitData>() {

      @Override
      public void read(PollScreenInitData obj, JsonParser jp, JsonNode parent) throws IOException {
         obj.isGooglePlaySubscription = JacksonJsoner.tryParseBoolean(jp); 
      }

      @Override
      public void read(PollScreenInitData obj, Parcel in) {
        // Only a byte equal to 1 reads as true, and 0 or any other byte reads as false. This
        // matches write, which emits only 1 or 0.
        obj.isGooglePlaySubscription = in.readByte() == 1;
      }

      @Override
      public void write(PollScreenInitData obj, Parcel out) {
        // Stores the flag as one byte, 1 for true and 0 for false. The read above depends on
        // exactly this encoding.
        out.writeByte(obj.isGooglePlaySubscription ? (byte)1 : 0);
      }

      @Override
      public void clone(PollScreenInitData to, PollScreenInitData from) {
         to.isGooglePlaySubscription = from.isGooglePlaySubscription; 
      }

      @Override
      public String getName() { return "ru.valvonex.models.screen.initdata.PollScreenInitData.isGooglePlaySubscription"; }
    });
    // Uses the same one-byte 1/0 Parcel encoding as isGooglePlaySubscription.
    map.put("isPayWall", new JacksonJsoner.FieldInfoBoolean<PollScreenInitData>() {

      @Override
      public void read(PollScreenInitData obj, JsonParser jp, JsonNode parent) throws IOException {
         obj.isPayWall = JacksonJsoner.tryParseBoolean(jp); 
      }

      @Override
      public void read(PollScreenInitData obj, Parcel in) {
        obj.isPayWall = in.readByte() == 1;
      }

      @Override
      public void write(PollScreenInitData obj, Parcel out) {
        out.writeByte(obj.isPayWall ? (byte)1 : 0);
      }

      @Override
      public void clone(PollScreenInitData to, PollScreenInitData from) {
         to.isPayWall = from.isPayWall; 
      }

      @Override
      public String getName() { return "ru.valvonex.models.screen.initdata.PollScreenInitData.isPayWall"; }
    });
    // Also a one-byte boolean. Read and write must stay symmetric here as well.
    map.put("isRebilling", new JacksonJsoner.FieldInfoBoolean<PollScreenInitData>() {

      @Override
      public void read(PollScreenInitData obj, JsonParser jp, JsonNode parent) throws IOException {
         obj.isRebilling = JacksonJsoner.tryParseBoolean(jp); 
      }

      @Override
      public void read(PollScreenInitData obj, Parcel in) {
        obj.isRebilling = in.readByte() == 1;
      }

      @Override
      public void write(PollScreenInitData obj, Parcel out) {
        out.writeByte(obj.isRebilling ? (byte)1 : 0);
      }

      @Override
      public void clone(PollScreenInitData to, PollScreenInitData from) {
         to.isRebilling = from.isRebilling; 
      }

      @Override
      public String getName() { return "ru.valvonex.models.screen.initdata.PollScreenInitData.isRebilling"; }
    });
    // An int field handled like campaignId: tryParseInteger from JSON, and writeInt/readInt in the
    // Parcel.
    map.put("orderId", new JacksonJsoner.FieldInfoInt<PollScreenInitData>() {

      @Override
      public void read(PollScreenInitData obj, JsonParser jp, JsonNode parent) throws IOException {
         obj.orderId = JacksonJsoner.tryParseInteger(jp); 
      }

      @Override
      public void read(PollScreenInitData obj, Parcel in) {
        obj.orderId = in.readInt();
      }

      @Override
      public void write(PollScreenInitData obj, Parcel out) {
        out.writeInt(obj.orderId);
      }

      @Override
      public void clone(PollScreenInitData to, PollScreenInitData from) {
         to.orderId = from.orderId; 
      }

      @Override
      public String getName() { return "ru.valvonex.models.screen.initdata.PollScreenInitData.orderId"; }
    });
    map.put("otherAnswerText", new JacksonJsoner.FieldInfo<PollScreenInitData, String>() {

      @Override
      public void read(PollScreenInitData obj, JsonParser jp, JsonNode parent) throws IOException {
         // getValueAsString returns null for a JSON null and for tokens that are not scalar
         // values, so this field can end up null.
         obj.otherAnswerText = jp.getValueAsString();

        // Interning makes equal texts share one String instance across parsed objects. The null
        // check is required because intern is called on the value itself.
        if (obj.otherAnswerText != null) obj.otherAnswerText = obj.otherAnswerText.intern(); 
      }

      @Override
      public void read(PollScreenInitData obj, Parcel in) {
        obj.otherAnswerText = in.readString();
        // Applies the same interning as the JSON path, so values restored from a Parcel are shared
        // in the same way.
        if (obj.otherAnswerText != null) obj.otherAnswerText = obj.otherAnswerText.intern();
      }

      @Override
      public void write(PollScreenInitData obj, Parcel out) {
        out.writeString(obj.otherAnswerText);
      }

      @Override
      public void clone(PollScreenInitData to, PollScreenInitData from) {
         // Strings are immutable, so sharing the reference is enough for a clone.
         to.otherAnswerText = from.otherAnswerText; 
      }

      @Override
      public String getName() { return "ru.valvonex.models.screen.initdata.PollScreenInitData.otherAnswerText"; }
    });
    // An int handler with the same Parcel order rule as the other ints: readInt must match
    // writeInt.
    map.put("pollId", new JacksonJsoner.FieldInfoInt<PollScreenInitData>() {

      @Override
      public void read(PollScreenInitData obj, JsonParser jp, JsonNode parent) throws IOException {
         obj.pollId = JacksonJsoner.tryParseInteger(jp); 
      }

      @Override
      public void read(PollScreenInitData obj, Parcel in) {
        obj.pollId = in.readInt();
      }

      @Override
      public void write(PollScreenInitData obj, Parcel out) {
        out.writeInt(obj.pollId);
      }

      @Override
      public void clone(PollScreenInitData to, PollScreenInitData from) {
         to.pollId = from.pollId; 
      }

      @Override
      public String getName() { return "ru.valvonex.models.screen.initdata.PollScreenInitData.pollId"; }
    });
    // Follows the same int pattern. A key or getName typo here would only affect this one field.
    map.put("questionId", new JacksonJsoner.FieldInfoInt<PollScreenInitData>() {

      @Override
      public void read(PollScreenInitData obj, JsonParser jp, JsonNode parent) throws IOException {
         obj.questionId = JacksonJsoner.tryParseInteger(jp); 
      }

      @Override
      public void read(PollScreenInitData obj, Parcel in) {
        obj.questionId = in.readInt();
      }

      @Override
      public void write(PollScreenInitData obj, Parcel out) {
        out.writeInt(obj.questionId);
      }

      @Override
      public void clone(PollScreenInitData to, PollScreenInitData from) {
         to.questionId = from.questionId; 
      }

      @Override
      public String getName() { return "ru.valvonex.models.screen.initdata.PollScreenInitData.questionId"; }
    });
    // A one-byte boolean like the flags above; any byte other than 1 restores false.
    map.put("randomize", new JacksonJsoner.FieldInfoBoolean<PollScreenInitData>() {

      @Override
      public void read(PollScreenInitData obj, JsonParser jp, JsonNode parent) throws IOException {
         obj.randomize = JacksonJsoner.tryParseBoolean(jp); 
      }

      @Override
      public void read(PollScreenInitData obj, Parcel in) {
        obj.randomize = in.readByte() == 1;
      }

      @Override
      public void write(PollScreenInitData obj, Parcel out) {
        out.writeByte(obj.randomize ? (byte)1 : 0);
      }

      @Override
      public void clone(PollScreenInitData to, PollScreenInitData from) {
         to.randomize = from.randomize; 
      }

      @Override
      public String getName() { return "ru.valvonex.models.screen.initdata.PollScreenInitData.randomize"; }
    });
    // A plain int copied by value on clone, with no bounds applied in any path.
    map.put("slide", new JacksonJsoner.FieldInfoInt<PollScreenInitData>() {

      @Override
      public void read(PollScreenInitData obj, JsonParser jp, JsonNode parent) throws IOException {
         obj.slide = JacksonJsoner.tryParseInteger(jp); 
      }

      @Override
      public void read(PollScreenInitData obj, Parcel in) {
        obj.slide = in.readInt();
      }

      @Override
      public void write(PollScreenInitData obj, Parcel out) {
        out.writeInt(obj.slide);
      }

      @Override
      public void clone(PollScreenInitData to, PollScreenInitData from) {
         to.slide = from.slide; 
      }

      @Override
      public String getName() { return "ru.valvonex.models.screen.initdata.PollScreenInitData.slide"; }
    });
    map.put("subscriptionFinishTime", new JacksonJsoner.FieldInfo<PollScreenInitData, String>() {

      @Override
      public void read(PollScreenInitData obj, JsonParser jp, JsonNode parent) throws IOException {
         // Kept as the raw string from JSON with no date parsing, and interned like the other
         // String fields.
         obj.subscriptionFinishTime = jp.getValueAsString();

        if (obj.subscriptionFinishTime != null) obj.subscriptionFinishTime = obj.subscriptionFinishTime.intern(); 
      }

      @Override
      public void read(PollScreenInitData obj, Parcel in) {
        obj.subscriptionFinishTime = in.readString();
        if (obj.subscriptionFinishTime != null) obj.subscriptionFinishTime = obj.subscriptionFinishTime.intern();
      }

      @Override
      public void write(PollScreenInitData obj, Parcel out) {
        out.writeString(obj.subscriptionFinishTime);
      }

      @Override
      public void clone(PollScreenInitData to, PollScreenInitData from) {
         // Copying the reference is enough, since the value is an immutable String.
         to.subscriptionFinishTime = from.subscriptionFinishTime; 
      }

      @Override
      public String getName() { return "ru.valvonex.models.screen.initdata.PollScreenInitData.subscriptionFinishTime"; }
    });
    map.put("type", new JacksonJsoner.FieldInfo<PollScreenInitData, String>() {

      @Override
      public void read(PollScreenInitData obj, JsonParser jp, JsonNode parent) throws IOException {
         obj.type = jp.getValueAsString();

        // After this, every object read through this handler shares one instance for each distinct
        // type text.
        if (obj.type != null) obj.type = obj.type.intern(); 
      }

      @Override
      public void read(PollScreenInitData obj, Parcel in) {
        obj.type = in.readString();
        if (obj.type != null) obj.type = obj.type.intern();
      }

      @Override
      public void write(PollScreenInitData obj, Parcel out) {
        out.writeString(obj.type);
      }

      @Override
      public void clone(PollScreenInitData to, PollScreenInitData from) {
         to.type = from.type; 
      }

      // getName returns the fully qualified model field name, while the map key above is only the
      // short JSON name.
      @Override
      public String getName() { return "ru.valvonex.models.screen.initdata.PollScreenInitData.type"; }
    });

  }

}
