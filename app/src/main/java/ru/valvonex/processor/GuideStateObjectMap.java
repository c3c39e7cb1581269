/*
 * Describes how a GuideState object is read from JSON, read from and written to a Parcel, and
 * copied field by field. fill registers ten entries, each naming one GuideState field and giving
 * its JSON read, Parcel read, Parcel write and clone. The set is GuideScreenInitDataObjectMap's
 * fields minus contentId, isCompilation, parentUiId and parentUiTitle, and each shared field is
 * handled with the same calls as there. create and createArray return new GuideState instances and
 * arrays, and getCurrentVersion returns a fixed number.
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
import ru.valvonex.models.screen.state.GuideState;

/**
 * Holds no fields; every operation is carried by the anonymous field-info objects created in fill.
 */
public final class GuideStateObjectMap extends ObjectMap<String,IFieldInfo> {
/**
 * The class argument is not used; a GuideState is returned for any cl, and a caller expecting
 * another type gets a ClassCastException where the result is used.
 */
public <T> T create(Class<T> cl) {return (T) new GuideState();}

/**
 * Backed by a GuideState[] of the requested size, so storing a different type in the returned
 * array throws ArrayStoreException.
 */
public <T> T[] createArray(int size) {return (T[]) new GuideState[size];}

/**
 * Keys are short field names and must stay unique, because a repeated put replaces the earlier
 * entry. getName returns the qualified name under ru.valvonex.models.screen.state.
 */
public void fill(Map map) {
// guideType is the one object-typed field: JSON goes through readObject with both parser and node,
// a Parcel through Serializer with GuideTypes.class, and clone through Copier.
map.put("guideType", new JacksonJsoner.FieldInfo<GuideState, GuideTypes>() {
@Override public String getName() {return "ru.valvonex.models.screen.state.GuideState.guideType";}

@Override public void read(GuideState objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
// The target must be non-null whatever its parameter name says, because the field is assigned on
// it directly.
objNullable.guideType = JacksonJsoner.<GuideTypes>readObject(parser,node,GuideTypes.class);
}}

@Override public void read(GuideState objNotNull, Parcel parcel) {
{
objNotNull.guideType = Serializer.read(parcel, GuideTypes.class);
}}

@Override public void write(GuideState objNotNull, Parcel parcel) {
{
// Must mirror Serializer.read above with the same class argument, so the written value reads back
// as a GuideTypes.
Serializer.write(parcel, objNotNull.guideType, GuideTypes.class);
}}

@Override public void clone(GuideState to, GuideState from) {
{
to.guideType = Copier.cloneObject(from.guideType, GuideTypes.class);
}}
});
// imageResId, imageTitleMarginTopResId, targetHeight and targetWidth are ints: tryParseInteger
// from JSON, readInt and writeInt on a Parcel, and plain assignment on clone.
map.put("imageResId", new JacksonJsoner.FieldInfoInt<GuideState>() {
@Override public String getName() {return "ru.valvonex.models.screen.state.GuideState.imageResId";}

@Override public void read(GuideState objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
objNullable.imageResId = JacksonJsoner.tryParseInteger(parser);
}}

@Override public void read(GuideState objNotNull, Parcel parcel) {
{
objNotNull.imageResId = parcel.readInt();
}}

@Override public void write(GuideState objNotNull, Parcel parcel) {
{
parcel.writeInt(objNotNull.imageResId);
}}

@Override public void clone(GuideState to, GuideState from) {
{
to.imageResId = from.imageResId;
}}
});
map.put("imageTitle", new JacksonJsoner.FieldInfo<GuideState,String>() {
@Override public String getName() {return "ru.valvonex.models.screen.state.GuideState.imageTitle";}

@Override public void read(GuideState objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
// A JSON null, object or array gives null from getValueAsString and is kept as null; any other
// value is interned, so equal strings share one instance.
objNullable.imageTitle = parser.getValueAsString();
if (objNullable.imageTitle != null) objNullable.imageTitle = objNullable.imageTitle.intern();
}}

@Override public void read(GuideState objNotNull, Parcel parcel) {
{
objNotNull.imageTitle = parcel.readString();
// readString may give null, which the guard keeps as it is, because intern on null would throw
// NullPointerException.
if (objNotNull.imageTitle != null) objNotNull.imageTitle = objNotNull.imageTitle.intern();
}}

@Override public void write(GuideState objNotNull, Parcel parcel) {
{
parcel.writeString(objNotNull.imageTitle);
}}

@Override public void clone(GuideState to, GuideState from) {
{
// The copy shares the reference; strings are immutable, so neither object can change the other's
// value through it.
to.imageTitle = from.imageTitle;
}}
});
map.put("imageTitleMarginTopResId", new JacksonJsoner.FieldInfoInt<GuideState>() {
@Override public String getName() {return "ru.valvonex.models.screen.state.GuideState.imageTitleMarginTopResId";}

@Override public void read(GuideState objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
objNullable.imageTitleMarginTopResId = JacksonJsoner.tryParseInteger(parser);
}}

@Override public void read(GuideState objNotNull, Parcel parcel) {
{
objNotNull.imageTitleMarginTopResId = parcel.readInt();
}}

@Override public void write(GuideState objNotNull, Parcel parcel) {
{
parcel.writeInt(objNotNull.imageTitleMarginTopResId);
}}

@Override public void clone(GuideState to, GuideState from) {
{
to.imageTitleMarginTopResId = from.imageTitleMarginTopResId;
}}
});
// subtitle and title use the same read, intern, write and clone steps as imageTitle.
map.put("subtitle", new JacksonJsoner.FieldInfo<GuideState,String>() {
@Override public String getName() {return "ru.valvonex.models.screen.state.GuideState.subtitle";}

@Override public void read(GuideState objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
objNullable.subtitle = parser.getValueAsString();
if (objNullable.subtitle != null) objNullable.subtitle = objNullable.subtitle.intern();
}}

@Override public void read(GuideState objNotNull, Parcel parcel) {
{
objNotNull.subtitle = parcel.readString();
if (objNotNull.subtitle != null) objNotNull.subtitle = objNotNull.subtitle.intern();
}}

@Override public void write(GuideState objNotNull, Parcel parcel) {
{
parcel.writeString(objNotNull.subtitle);
}}

@Override public void clone(GuideState to, GuideState from) {
{
to.subtitle = from.subtitle;
}}
});
map.put("targetHeight", new JacksonJsoner.FieldInfoInt<GuideState>() {
@Override public String getName() {return "ru.valvonex.models.screen.state.GuideState.targetHeight";}

@Override public void read(GuideState objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
objNullable.targetHeight = JacksonJsoner.tryParseInteger(parser);
}}

@Override public void read(GuideState objNotNull, Parcel parcel) {
{
objNotNull.targetHeight = parcel.readInt();
}}

@Override public void write(GuideState objNotNull, Parcel parcel) {
{
parcel.writeInt(objNotNull.targetHeight);
}}

@Override public void clone(GuideState to, GuideState from) {
{
to.targetHeight = from.targetHeight;
}}
});
map.put("targetWidth", new JacksonJsoner.FieldInfoInt<GuideState>() {
@Override public String getName() {return "ru.valvonex.models.screen.state.GuideState.targetWidth";}

@Override public void read(GuideState objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
objNullable.targetWidth = JacksonJsoner.tryParseInteger(parser);
}}

@Override public void read(GuideState objNotNull, Parcel parcel) {
{
objNotNull.targetWidth = parcel.readInt();
}}

@Override public void write(GuideState objNotNull, Parcel parcel) {
{
parcel.writeInt(objNotNull.targetWidth);
}}

@Override public void clone(GuideState to, GuideState from) {
{
to.targetWidth = from.targetWidth;
}}
});
// targetX and targetY are floats; writeFloat and readFloat must stay paired for the value to read
// back unchanged.
map.put("targetX", new JacksonJsoner.FieldInfoFloat<GuideState>() {
@Override public String getName() {return "ru.valvonex.models.screen.state.GuideState.targetX";}

@Override public void read(GuideState objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
objNullable.targetX = JacksonJsoner.tryParseFloat(parser);
}}

@Override public void read(GuideState objNotNull, Parcel parcel) {
{
objNotNull.targetX = parcel.readFloat();
}}

@Override public void write(GuideState objNotNull, Parcel parcel) {
{
parcel.writeFloat(objNotNull.targetX);
}}

@Override public void clone(GuideState to, GuideState from) {
{
to.targetX = from.targetX;
}}
});
map.put("targetY", new JacksonJsoner.FieldInfoFloat<GuideState>() {
@Override public String getName() {return "ru.valvonex.models.screen.state.GuideState.targetY";}

@Override public void read(GuideState objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
objNullable.targetY = JacksonJsoner.tryParseFloat(parser);
}}

@Override public void read(GuideState objNotNull, Parcel parcel) {
{
objNotNull.targetY = parcel.readFloat();
}}

@Override public void write(GuideState objNotNull, Parcel parcel) {
{
parcel.writeFloat(objNotNull.targetY);
}}

@Override public void clone(GuideState to, GuideState from) {
{
to.targetY = from.targetY;
}}
});
map.put("title", new JacksonJsoner.FieldInfo<GuideState,String>() {
@Override public String getName() {return "ru.valvonex.models.screen.state.GuideState.title";}

@Override public void read(GuideState objNullable, JsonParser parser, JsonNode node) throws IOException  {
{
objNullable.title = parser.getValueAsString();
if (objNullable.title != null) objNullable.title = objNullable.title.intern();
}}

@Override public void read(GuideState objNotNull, Parcel parcel) {
{
objNotNull.title = parcel.readString();
if (objNotNull.title != null) objNotNull.title = objNotNull.title.intern();
}}

@Override public void write(GuideState objNotNull, Parcel parcel) {
{
parcel.writeString(objNotNull.title);
}}

@Override public void clone(GuideState to, GuideState from) {
{
// This is the last entry; a GuideState field with no entry in fill is handled by none of the four
// operations.
to.title = from.title;
}}
});
}

/**
 * A fixed literal, different from the one GuideScreenInitDataObjectMap returns, and not derived
 * from the entries in fill.
 */
public int getCurrentVersion() {return 751194718;}
}
