/*
 * Maps the JSON keys of WhoAmI to per-field accessors used to read from JSON, read from and write
 * to a Parcel, and copy between instances. Plain strings are interned after reading, and the
 * primitive int uses tryParseInteger and readInt/writeInt. The two non-primitive values, a boxed
 * Integer and an array of AbTest, are passed with their class to the shared JacksonJsoner,
 * Serializer and Copier helpers. create and createArray produce new WhoAmI instances and arrays
 * for callers of the map.
 */
package ru.valvonex.processor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import ru.valvonex.mapping.Copier;
import ru.valvonex.mapping.IFieldInfo;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.JacksonJsoner.FieldInfo;
import ru.valvonex.mapping.JacksonJsoner.FieldInfoInt;
import ru.valvonex.mapping.ObjectMap;
import ru.valvonex.mapping.Parcel;
import ru.valvonex.mapping.Serializer;
import ru.valvonex.models.AbTest;
import ru.valvonex.models.WhoAmI;

public final class WhoAmIObjectMap extends ObjectMap<String, IFieldInfo>{
	@Override
	public <T> T create(Class<T> cl) {
		return (T) new WhoAmI();
	}
	
	/**
	 * Slots start as null; a negative size throws NegativeArraySizeException.
	 */
	public <T> T[] createArray(int size) {
		return (T[]) new WhoAmI[size];
	}
	
	@Override
	public void fill(Map fillMap) {
		fillMap.put("actual_app_version", new FieldInfoInt<WhoAmI>() {
			@Override
			public void read(WhoAmI object, JsonParser jp, JsonNode ob) throws IOException {
				// actual_app_version is a primitive int, so it takes the tryParseInteger result
				// and has no null state, unlike kids_app_version further down.
				object.actual_app_version = JacksonJsoner.tryParseInteger(jp);
			}
			
			@Override
			public void read(WhoAmI object, Parcel parcel) {
				object.actual_app_version = parcel.readInt();
			}
			
			@Override
			public void write(WhoAmI object, Parcel parcel) {
				parcel.writeInt(object.actual_app_version);
			}
			
			public void clone(WhoAmI object, WhoAmI otherObject) {
				object.actual_app_version = otherObject.actual_app_version;
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.WhoAmI.actual_app_version";
			}
		});
		fillMap.put("country_code", new FieldInfo<WhoAmI, String>() {
			@Override
			public void read(WhoAmI object, JsonParser jp, JsonNode ob) throws IOException {
				object.country_code = jp.getValueAsString();
				// Same null guard and interning as the other string entries: equal country codes
				// end up as one shared String instance, and a null value is stored as null.
				if (object.country_code != null) object.country_code = object.country_code.intern();
			}
			
			@Override
			public void read(WhoAmI object, Parcel parcel) {
				object.country_code = parcel.readString();
				if (object.country_code != null) object.country_code = object.country_code.intern();
			}
			
			@Override
			public void write(WhoAmI object, Parcel parcel) {
				parcel.writeString(object.country_code);
			}
			
			public void clone(WhoAmI object, WhoAmI otherObject) {
				object.country_code = otherObject.country_code;
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.WhoAmI.country_code";
			}
		});
		fillMap.put("country_name", new FieldInfo<WhoAmI, String>() {
			@Override
			public void read(WhoAmI object, JsonParser jp, JsonNode ob) throws IOException {
				object.country_name = jp.getValueAsString();
				if (object.country_name != null) object.country_name = object.country_name.intern();
			}
			
			@Override
			public void read(WhoAmI object, Parcel parcel) {
				object.country_name = parcel.readString();
				if (object.country_name != null) object.country_name = object.country_name.intern();
			}
			
			@Override
			public void write(WhoAmI object, Parcel parcel) {
				parcel.writeString(object.country_name);
			}
			
			public void clone(WhoAmI object, WhoAmI otherObject) {
				object.country_name = otherObject.country_name;
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.WhoAmI.country_name";
			}
		});
		fillMap.put("kids_app_version", new FieldInfo<WhoAmI, Integer>() {
			@Override
			public void read(WhoAmI object, JsonParser jp, JsonNode ob) throws IOException {
				// kids_app_version is a boxed Integer read through the generic readObject path
				// instead of tryParseInteger. The field keeps a reference type that can hold null,
				// unlike the primitive actual_app_version.
				object.kids_app_version = JacksonJsoner.readObject(jp, ob, Integer.class);
			}
			
			@Override
			public void read(WhoAmI object, Parcel parcel) {
				// The Parcel side mirrors this: Serializer.read and Serializer.write are both
				// given Integer.class and must agree on the encoding.
				object.kids_app_version = Serializer.read(parcel, Integer.class);
			}
			
			public void write(WhoAmI object, Parcel parcel) {
				Serializer.write(parcel, object.kids_app_version, Integer.class);
			}
			
			public void clone(WhoAmI object, WhoAmI otherObject) {
				// Goes through Copier.cloneObject with Integer.class rather than assigning the
				// reference, matching the shape of the array entry below.
				object.kids_app_version = Copier.cloneObject(otherObject.kids_app_version,  Integer.class);
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.WhoAmI.kids_app_version";
			}
		});
		fillMap.put("timestamp", new FieldInfo<WhoAmI, String>() {
			@Override
			public void read(WhoAmI object, JsonParser jp, JsonNode ob) throws IOException {
				object.timestamp = jp.getValueAsString();
				if (object.timestamp != null) object.timestamp = object.timestamp.intern();
			}
			
			@Override
			public void read(WhoAmI object, Parcel parcel) {
				object.timestamp = parcel.readString();
				if (object.timestamp != null) object.timestamp = object.timestamp.intern();
			}
			
			@Override
			public void write(WhoAmI object, Parcel parcel) {
				parcel.writeString(object.timestamp);
			}
			
			public void clone(WhoAmI object, WhoAmI otherObject) {
				// Reference copies of strings are enough because String is immutable.
				object.timestamp = otherObject.timestamp;
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.WhoAmI.timestamp";
			}
		});
		fillMap.put("user_ab_bucket", new FieldInfo<WhoAmI, String>() {
			@Override
			public void read(WhoAmI object, JsonParser jp, JsonNode ob) throws IOException {
				object.user_ab_bucket = jp.getValueAsString();
				if (object.user_ab_bucket != null) object.user_ab_bucket = object.user_ab_bucket.intern();
			}
			
			@Override
			public void read(WhoAmI object, Parcel parcel) {
				object.user_ab_bucket = parcel.readString();
				if (object.user_ab_bucket != null) object.user_ab_bucket = object.user_ab_bucket.intern();
			}
			
			@Override
			public void write(WhoAmI object, Parcel parcel) {
				parcel.writeString(object.user_ab_bucket);
			}
			
			public void clone(WhoAmI object, WhoAmI otherObject) {
				object.user_ab_bucket = otherObject.user_ab_bucket;
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.WhoAmI.user_ab_bucket";
			}
		});
		fillMap.put("user_ab_tests", new FieldInfo<WhoAmI, AbTest[]>() {
			@Override
			public void read(WhoAmI object, JsonParser jp, JsonNode ob) throws IOException {
				// AbTest elements are collected into an ArrayList and converted with toArray(new
				// AbTest[0]), which allocates an AbTest array of exactly the list's size, so two
				// tests give AbTest[2].
				ArrayList<AbTest> __items = JacksonJsoner.readArray(jp, ob, AbTest.class);
				object.user_ab_tests = __items.toArray(new AbTest[0]);
			}
			
			@Override
			public void read(WhoAmI object, Parcel parcel) {
				object.user_ab_tests = Serializer.readArray(parcel, AbTest.class);
			}
			
			public void write(WhoAmI object, Parcel parcel) {
				Serializer.writeArray(parcel, object.user_ab_tests, AbTest.class);
			}
			
			public void clone(WhoAmI object, WhoAmI otherObject) {
				// The array is produced by Copier.cloneArray rather than by assigning
				// otherObject.user_ab_tests directly.
				object.user_ab_tests = Copier.cloneArray(otherObject.user_ab_tests, AbTest.class);
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.WhoAmI.user_ab_tests";
			}
		});
	}
	
	/**
	 * Returns a fixed constant, independent of the entries registered in fill.
	 */
	public int getCurrentVersion() {
		return 263679287;
	}
	
}
