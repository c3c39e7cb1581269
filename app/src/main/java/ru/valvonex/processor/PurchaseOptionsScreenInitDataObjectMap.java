/*
 * Supplies field handlers for PurchaseOptionsScreenInitData, plus factories for new instances and
 * arrays of it. fill registers three handlers: an int id, an interned string title and a nested
 * ItemType value. The two plain fields are read and copied directly. itemType is handed off in
 * every direction: JacksonJsoner.readObject for JSON, Serializer for the Parcel and Copier for
 * cloning, so its encoding is whatever those helpers define for that class.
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
import ru.valvonex.models.screen.initdata.PurchaseOptionsScreenInitData;

public final class PurchaseOptionsScreenInitDataObjectMap extends ObjectMap<String, IFieldInfo> {

	/**
	 * clazz is ignored, and the result is always a new PurchaseOptionsScreenInitData cast
	 * unchecked to T.
	 */
	@Override
	public <T> T create(Class<T> clazz) {
		return (T)new PurchaseOptionsScreenInitData();
	}

	/**
	 * All slots start as null, and a negative size throws NegativeArraySizeException.
	 */
	@Override
	public <T> T[] createArray(int size) {
		return (T[])new PurchaseOptionsScreenInitData[size];
	}

	@Override
	public void fill(Map map) {
		map.put("itemId", new JacksonJsoner.FieldInfoInt<PurchaseOptionsScreenInitData>() {
			@Override
			public void read(PurchaseOptionsScreenInitData object, JsonParser jp, JsonNode rootNode) throws IOException {
				// Parsing is delegated to tryParseInteger. The Parcel side stores the id as a
				// single int, read and written by the two methods below.
				object.itemId = JacksonJsoner.tryParseInteger(jp);
			}

			@Override
			public void read(PurchaseOptionsScreenInitData object, Parcel parcel) {
				object.itemId = parcel.readInt();
			}

			@Override
			public void write(PurchaseOptionsScreenInitData object, Parcel parcel) {
				parcel.writeInt(object.itemId);
			}

			@Override
			public void clone(PurchaseOptionsScreenInitData to, PurchaseOptionsScreenInitData from) {
				to.itemId = from.itemId;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.initdata.PurchaseOptionsScreenInitData.itemId";
			}
		});
		map.put("itemTitle", new JacksonJsoner.FieldInfo<PurchaseOptionsScreenInitData, String>() {
			@Override
			public void read(PurchaseOptionsScreenInitData object, JsonParser jp, JsonNode rootNode) throws IOException {
				// A null from getValueAsString, which comes from a JSON null or a non-scalar
				// token, is kept as null and skipped by intern.
				object.itemTitle = jp.getValueAsString();
				if (object.itemTitle != null) {
					object.itemTitle = object.itemTitle.intern();
				}
			}

			@Override
			public void read(PurchaseOptionsScreenInitData object, Parcel parcel) {
				object.itemTitle = parcel.readString();
				if (object.itemTitle != null) {
					object.itemTitle = object.itemTitle.intern();
				}
			}

			@Override
			public void write(PurchaseOptionsScreenInitData object, Parcel parcel) {
				parcel.writeString(object.itemTitle);
			}

			@Override
			public void clone(PurchaseOptionsScreenInitData to, PurchaseOptionsScreenInitData from) {
				to.itemTitle = from.itemTitle;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.initdata.PurchaseOptionsScreenInitData.itemTitle";
			}
		});
		map.put("itemType", new JacksonJsoner.FieldInfo<PurchaseOptionsScreenInitData, PurchaseOptionsScreenInitData.ItemType>() {
			@Override
			public void read(PurchaseOptionsScreenInitData object, JsonParser jp, JsonNode rootNode) throws IOException {
				// The JSON subtree is handed to readObject with the ItemType class token, so the
				// nested value is built through the shared mapping code rather than field by field
				// here.
				object.itemType = JacksonJsoner.readObject(jp, rootNode, PurchaseOptionsScreenInitData.ItemType.class);
			}

			@Override
			public void read(PurchaseOptionsScreenInitData object, Parcel parcel) {
				object.itemType = Serializer.read(parcel, PurchaseOptionsScreenInitData.ItemType.class);
			}

			@Override
			public void write(PurchaseOptionsScreenInitData object, Parcel parcel) {
				// Writes through Serializer with the same class token that the Parcel read passes,
				// which keeps the two directions matched.
				Serializer.write(parcel, object.itemType, PurchaseOptionsScreenInitData.ItemType.class);
			}

			@Override
			public void clone(PurchaseOptionsScreenInitData to, PurchaseOptionsScreenInitData from) {
				// Unlike itemId and itemTitle, this is not a direct reference copy: the value goes
				// through Copier.cloneObject with its class.
				to.itemType = Copier.cloneObject(from.itemType, PurchaseOptionsScreenInitData.ItemType.class);
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.initdata.PurchaseOptionsScreenInitData.itemType";
			}
		});

	}

	@Override
	public int getCurrentVersion() {
		// A fixed constant returned on every call. This class neither derives it nor checks it.
		return -1137469531;
	}
}
