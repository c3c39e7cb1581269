/*
 * Describes, field by field, how a GuideScreenInitData object is read from JSON, read from and
 * written to a Parcel, and copied into another instance. fill registers one field-info object per
 * field under its short name, and each entry carries its qualified name and four operations that
 * touch only that field. Numbers go through int or float Parcel calls and the flag through a
 * single byte. Strings go through readString and writeString and are interned on read, while
 * guideType goes through the shared Serializer and Copier helpers. create and createArray supply
 * new instances and typed arrays.
 */
package ru.valvonex.processor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Map;

import ru.valvonex.constants.GuideTypes;
import ru.valvonex.mapping.Copier;
import ru.valvonex.mapping.IFieldInfo;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.ObjectMap;
import ru.valvonex.mapping.Parcel;
import ru.valvonex.mapping.Serializer;
import ru.valvonex.models.screen.initdata.GuideScreenInitData;

/**
 * Holds no state of its own, so all per-field behaviour lives in the anonymous classes built in
 * fill.
 */
public final class GuideScreenInitDataObjectMap extends ObjectMap<String,IFieldInfo> {
/**
 * Ignores cl and always builds a GuideScreenInitData; the cast to T is unchecked, so asking for
 * any other type compiles but fails with ClassCastException where the caller uses the result.
 */
public <T> T create(Class<T> cl) {return (T) new GuideScreenInitData();}

/**
 * The array's runtime type is GuideScreenInitData[], so storing any other kind of object in it
 * throws ArrayStoreException, and a negative size throws NegativeArraySizeException.
 */
public <T> T[] createArray(int size) {return (T[]) new GuideScreenInitData[size];}

/**
 * Each put adds one entry whose key matches the last segment of the name its getName returns, for
 * example contentId and ...GuideScreenInitData.contentId; with a raw Map parameter the compiler
 * checks neither key nor value types.
 */
public void fill(Map map) {
map.put("contentId", new JacksonJsoner.FieldInfoInt<GuideScreenInitData>() {
@Override public String getName() {return "ru.valvonex.models.screen.initdata.GuideScreenInitData.contentId";}

// The target must be non-null despite the parameter name, because the field is assigned on it
// directly; the value comes from JacksonJsoner.tryParseInteger at the parser's current token.
@Override public void read(GuideScreenInitData objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
objNullable.contentId = JacksonJsoner.tryParseInteger(parser);
}}

// Reads back what write stores with writeInt, so the two calls must change together.
@Override public void read(GuideScreenInitData objNotNull, Parcel parcel) {
{
objNotNull.contentId = parcel.readInt();
}}

@Override public void write(GuideScreenInitData objNotNull, Parcel parcel) {
{
parcel.writeInt(objNotNull.contentId);
}}

// contentId is a primitive int, so assignment gives the copy its own value, and later changes to
// from do not reach to.
@Override public void clone(GuideScreenInitData to, GuideScreenInitData from) {
{
to.contentId = from.contentId;
}}
});
// guideType is an object of type GuideTypes, so all four operations delegate to shared helpers
// instead of calling the parser or Parcel directly.
map.put("guideType", new JacksonJsoner.FieldInfo<GuideScreenInitData, GuideTypes>() {
@Override public String getName() {return "ru.valvonex.models.screen.initdata.GuideScreenInitData.guideType";}

@Override public void read(GuideScreenInitData objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
// Unlike the scalar fields, this read passes the JsonNode as well as the parser, together with
// GuideTypes.class as the target type.
objNullable.guideType = JacksonJsoner.<GuideTypes>readObject(parser,node,GuideTypes.class);
}}

@Override public void read(GuideScreenInitData objNotNull, Parcel parcel) {
{
// Serializer.read here and Serializer.write below take the same class argument and must stay in
// step for a written value to read back.
objNotNull.guideType = Serializer.read(parcel, GuideTypes.class);
}}

@Override public void write(GuideScreenInitData objNotNull, Parcel parcel) {
{
Serializer.write(parcel, objNotNull.guideType, GuideTypes.class);
}}

@Override public void clone(GuideScreenInitData to, GuideScreenInitData from) {
{
// Goes through Copier.cloneObject instead of copying the reference, unlike the String fields,
// whose references are shared between to and from.
to.guideType = Copier.cloneObject(from.guideType, GuideTypes.class);
}}
});
map.put("imageResId", new JacksonJsoner.FieldInfoInt<GuideScreenInitData>() {
@Override public String getName() {return "ru.valvonex.models.screen.initdata.GuideScreenInitData.imageResId";}

@Override public void read(GuideScreenInitData objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
objNullable.imageResId = JacksonJsoner.tryParseInteger(parser);
}}

@Override public void read(GuideScreenInitData objNotNull, Parcel parcel) {
{
objNotNull.imageResId = parcel.readInt();
}}

@Override public void write(GuideScreenInitData objNotNull, Parcel parcel) {
{
parcel.writeInt(objNotNull.imageResId);
}}

@Override public void clone(GuideScreenInitData to, GuideScreenInitData from) {
{
to.imageResId = from.imageResId;
}}
});
map.put("imageTitle", new JacksonJsoner.FieldInfo<GuideScreenInitData,String>() {
@Override public String getName() {return "ru.valvonex.models.screen.initdata.GuideScreenInitData.imageTitle";}

@Override public void read(GuideScreenInitData objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
// getValueAsString yields null for a JSON null, an object or an array, so the intern call is
// guarded; a non-null title is interned so that equal titles share one String instance.
objNullable.imageTitle = parser.getValueAsString();
if (objNullable.imageTitle != null) objNullable.imageTitle = objNullable.imageTitle.intern();
}}

@Override public void read(GuideScreenInitData objNotNull, Parcel parcel) {
{
objNotNull.imageTitle = parcel.readString();
// Same guard as the JSON path: a null from readString stays null, since intern on it would throw
// NullPointerException, and two objects read with the same imageTitle end up holding the same
// instance.
if (objNotNull.imageTitle != null) objNotNull.imageTitle = objNotNull.imageTitle.intern();
}}

@Override public void write(GuideScreenInitData objNotNull, Parcel parcel) {
{
parcel.writeString(objNotNull.imageTitle);
}}

@Override public void clone(GuideScreenInitData to, GuideScreenInitData from) {
{
// Strings are immutable, so sharing the reference gives the copy the same value without
// allocating.
to.imageTitle = from.imageTitle;
}}
});
map.put("imageTitleMarginTopResId", new JacksonJsoner.FieldInfoInt<GuideScreenInitData>() {
@Override public String getName() {return "ru.valvonex.models.screen.initdata.GuideScreenInitData.imageTitleMarginTopResId";}

@Override public void read(GuideScreenInitData objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
objNullable.imageTitleMarginTopResId = JacksonJsoner.tryParseInteger(parser);
}}

@Override public void read(GuideScreenInitData objNotNull, Parcel parcel) {
{
objNotNull.imageTitleMarginTopResId = parcel.readInt();
}}

@Override public void write(GuideScreenInitData objNotNull, Parcel parcel) {
{
parcel.writeInt(objNotNull.imageTitleMarginTopResId);
}}

@Override public void clone(GuideScreenInitData to, GuideScreenInitData from) {
{
to.imageTitleMarginTopResId = from.imageTitleMarginTopResId;
}}
});
// The only boolean field in this map; it is parsed from JSON with tryParseBoolean and kept in a
// Parcel as a single byte.
map.put("isCompilation", new JacksonJsoner.FieldInfoBoolean<GuideScreenInitData>() {
@Override public String getName() {return "ru.valvonex.models.screen.initdata.GuideScreenInitData.isCompilation";}

@Override public void read(GuideScreenInitData objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
objNullable.isCompilation = JacksonJsoner.tryParseBoolean(parser);
}}

@Override public void read(GuideScreenInitData objNotNull, Parcel parcel) {
{
// Only a byte equal to 1 reads as true: 1 gives true, while 0, 2 or -1 all give false, which
// matches write emitting only 1 or 0.
objNotNull.isCompilation = parcel.readByte() == 1;
}}

@Override public void write(GuideScreenInitData objNotNull, Parcel parcel) {
{
parcel.writeByte(objNotNull.isCompilation ? (byte) 1 : (byte) 0);
}}

@Override public void clone(GuideScreenInitData to, GuideScreenInitData from) {
{
to.isCompilation = from.isCompilation;
}}
});
// parentUiId, parentUiTitle, subtitle and title follow the imageTitle pattern: getValueAsString or
// readString, intern when non-null, writeString, and a reference copy on clone.
map.put("parentUiId", new JacksonJsoner.FieldInfo<GuideScreenInitData,String>() {
@Override public String getName() {return "ru.valvonex.models.screen.initdata.GuideScreenInitData.parentUiId";}

@Override public void read(GuideScreenInitData objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
objNullable.parentUiId = parser.getValueAsString();
if (objNullable.parentUiId != null) objNullable.parentUiId = objNullable.parentUiId.intern();
}}

@Override public void read(GuideScreenInitData objNotNull, Parcel parcel) {
{
objNotNull.parentUiId = parcel.readString();
if (objNotNull.parentUiId != null) objNotNull.parentUiId = objNotNull.parentUiId.intern();
}}

@Override public void write(GuideScreenInitData objNotNull, Parcel parcel) {
{
parcel.writeString(objNotNull.parentUiId);
}}

@Override public void clone(GuideScreenInitData to, GuideScreenInitData from) {
{
to.parentUiId = from.parentUiId;
}}
});
map.put("parentUiTitle", new JacksonJsoner.FieldInfo<GuideScreenInitData,String>() {
@Override public String getName() {return "ru.valvonex.models.screen.initdata.GuideScreenInitData.parentUiTitle";}

@Override public void read(GuideScreenInitData objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
objNullable.parentUiTitle = parser.getValueAsString();
if (objNullable.parentUiTitle != null) objNullable.parentUiTitle = objNullable.parentUiTitle.intern();
}}

@Override public void read(GuideScreenInitData objNotNull, Parcel parcel) {
{
objNotNull.parentUiTitle = parcel.readString();
if (objNotNull.parentUiTitle != null) objNotNull.parentUiTitle = objNotNull.parentUiTitle.intern();
}}

@Override public void write(GuideScreenInitData objNotNull, Parcel parcel) {
{
parcel.writeString(objNotNull.parentUiTitle);
}}

@Override public void clone(GuideScreenInitData to, GuideScreenInitData from) {
{
to.parentUiTitle = from.parentUiTitle;
}}
});
map.put("subtitle", new JacksonJsoner.FieldInfo<GuideScreenInitData,String>() {
@Override public String getName() {return "ru.valvonex.models.screen.initdata.GuideScreenInitData.subtitle";}

@Override public void read(GuideScreenInitData objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
objNullable.subtitle = parser.getValueAsString();
if (objNullable.subtitle != null) objNullable.subtitle = objNullable.subtitle.intern();
}}

@Override public void read(GuideScreenInitData objNotNull, Parcel parcel) {
{
objNotNull.subtitle = parcel.readString();
if (objNotNull.subtitle != null) objNotNull.subtitle = objNotNull.subtitle.intern();
}}

@Override public void write(GuideScreenInitData objNotNull, Parcel parcel) {
{
parcel.writeString(objNotNull.subtitle);
}}

@Override public void clone(GuideScreenInitData to, GuideScreenInitData from) {
{
to.subtitle = from.subtitle;
}}
});
// targetHeight and targetWidth are ints handled like contentId: tryParseInteger from JSON, readInt
// and writeInt on a Parcel, and plain assignment on clone.
map.put("targetHeight", new JacksonJsoner.FieldInfoInt<GuideScreenInitData>() {
@Override public String getName() {return "ru.valvonex.models.screen.initdata.GuideScreenInitData.targetHeight";}

@Override public void read(GuideScreenInitData objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
objNullable.targetHeight = JacksonJsoner.tryParseInteger(parser);
}}

@Override public void read(GuideScreenInitData objNotNull, Parcel parcel) {
{
objNotNull.targetHeight = parcel.readInt();
}}

@Override public void write(GuideScreenInitData objNotNull, Parcel parcel) {
{
parcel.writeInt(objNotNull.targetHeight);
}}

@Override public void clone(GuideScreenInitData to, GuideScreenInitData from) {
{
to.targetHeight = from.targetHeight;
}}
});
map.put("targetWidth", new JacksonJsoner.FieldInfoInt<GuideScreenInitData>() {
@Override public String getName() {return "ru.valvonex.models.screen.initdata.GuideScreenInitData.targetWidth";}

@Override public void read(GuideScreenInitData objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
objNullable.targetWidth = JacksonJsoner.tryParseInteger(parser);
}}

@Override public void read(GuideScreenInitData objNotNull, Parcel parcel) {
{
objNotNull.targetWidth = parcel.readInt();
}}

@Override public void write(GuideScreenInitData objNotNull, Parcel parcel) {
{
parcel.writeInt(objNotNull.targetWidth);
}}

@Override public void clone(GuideScreenInitData to, GuideScreenInitData from) {
{
to.targetWidth = from.targetWidth;
}}
});
// targetX and targetY are floats, read from JSON with tryParseFloat and from a Parcel with
// readFloat, which pairs with writeFloat.
map.put("targetX", new JacksonJsoner.FieldInfoFloat<GuideScreenInitData>() {
@Override public String getName() {return "ru.valvonex.models.screen.initdata.GuideScreenInitData.targetX";}

@Override public void read(GuideScreenInitData objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
objNullable.targetX = JacksonJsoner.tryParseFloat(parser);
}}

@Override public void read(GuideScreenInitData objNotNull, Parcel parcel) {
{
objNotNull.targetX = parcel.readFloat();
}}

@Override public void write(GuideScreenInitData objNotNull, Parcel parcel) {
{
parcel.writeFloat(objNotNull.targetX);
}}

@Override public void clone(GuideScreenInitData to, GuideScreenInitData from) {
{
to.targetX = from.targetX;
}}
});
map.put("targetY", new JacksonJsoner.FieldInfoFloat<GuideScreenInitData>() {
@Override public String getName() {return "ru.valvonex.models.screen.initdata.GuideScreenInitData.targetY";}

@Override public void read(GuideScreenInitData objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
objNullable.targetY = JacksonJsoner.tryParseFloat(parser);
}}

@Override public void read(GuideScreenInitData objNotNull, Parcel parcel) {
{
objNotNull.targetY = parcel.readFloat();
}}

@Override public void write(GuideScreenInitData objNotNull, Parcel parcel) {
{
parcel.writeFloat(objNotNull.targetY);
}}

@Override public void clone(GuideScreenInitData to, GuideScreenInitData from) {
{
to.targetY = from.targetY;
}}
});
// This is the last entry put; a field of GuideScreenInitData with no entry in fill is handled by
// none of these operations.
map.put("title", new JacksonJsoner.FieldInfo<GuideScreenInitData,String>() {
@Override public String getName() {return "ru.valvonex.models.screen.initdata.GuideScreenInitData.title";}

@Override public void read(GuideScreenInitData objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
objNullable.title = parser.getValueAsString();
if (objNullable.title != null) objNullable.title = objNullable.title.intern();
}}

@Override public void read(GuideScreenInitData objNotNull, Parcel parcel) {
{
objNotNull.title = parcel.readString();
if (objNotNull.title != null) objNotNull.title = objNotNull.title.intern();
}}

@Override public void write(GuideScreenInitData objNotNull, Parcel parcel) {
{
parcel.writeString(objNotNull.title);
}}

@Override public void clone(GuideScreenInitData to, GuideScreenInitData from) {
{
to.title = from.title;
}}
});
}

/**
 * Returns a fixed literal, different from the one GuideStateObjectMap returns; nothing here
 * derives it from the entries in fill.
 */
public int getCurrentVersion() {return -293560617;}
}
