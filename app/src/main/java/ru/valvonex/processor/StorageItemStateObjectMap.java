/*
 * Maps StorageItemState for the mapping layer: create and createArray make instances and arrays,
 * and fill registers a handler per field key for an int id, two booleans and two strings. Each
 * handler reads its field from JSON or a Parcel, writes it to a Parcel and copies it between
 * instances. In the Parcel, booleans travel as one byte each, ints as one int and strings through
 * writeString and readString, and every read must take back exactly the form its write produced.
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
import ru.valvonex.models.screen.state.StorageItemState;

public final class StorageItemStateObjectMap extends ObjectMap<String, IFieldInfo> {

	/**
	 * Always returns a new StorageItemState, whatever class is passed in cls.
	 */
	@Override
	public <T> T create(Class<T> cls) {
		return (T) new StorageItemState();
	}

	@Override
	public <T> T[] createArray(int size) {
		// Zero gives an empty array; a negative size throws NegativeArraySizeException.
		return (T[]) new StorageItemState[size];
	}

	@Override
	public void fill(Map<String, IFieldInfo> infos) {
		infos.put("id", new JacksonJsoner.FieldInfoInt<StorageItemState>() {

			@Override
			public void read(StorageItemState object, JsonParser jp, JsonNode parentNode) throws IOException {
				// tryParseInteger converts the current JSON token into the primitive id.
				object.id = JacksonJsoner.tryParseInteger(jp);
			}

			@Override
			public void read(StorageItemState object, Parcel in) {
				object.id = in.readInt();
			}

			@Override
			public void write(StorageItemState object, Parcel out) {
				out.writeInt(object.id);
			}

			@Override
			public void clone(StorageItemState to, StorageItemState from) {
				to.id = from.id;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.StorageItemState.id";
			}
		});
		// Boolean handlers encode the flag as one byte, 1 for true and 0 for false.
		infos.put("isEnabled", new JacksonJsoner.FieldInfoBoolean<StorageItemState>() {

			@Override
			public void read(StorageItemState object, JsonParser jp, JsonNode parentNode) throws IOException {
				object.isEnabled = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(StorageItemState object, Parcel in) {
				// Only a byte equal to 1 reads as true; 0 or any other byte, such as 2, reads as
				// false.
				object.isEnabled = in.readByte() == 1;
			}

			@Override
			public void write(StorageItemState object, Parcel out) {
				// The cast narrows the int result of the conditional to byte for writeByte.
				out.writeByte((byte)(object.isEnabled ? 1 : 0));
			}

			@Override
			public void clone(StorageItemState to, StorageItemState from) {
				to.isEnabled = from.isEnabled;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.StorageItemState.isEnabled";
			}
		});
		infos.put("selected", new JacksonJsoner.FieldInfoBoolean<StorageItemState>() {

			@Override
			public void read(StorageItemState object, JsonParser jp, JsonNode parentNode) throws IOException {
				object.selected = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(StorageItemState object, Parcel in) {
				// Mirrors the write below: true was stored as 1, so comparing with 1 recovers it.
				object.selected = in.readByte() == 1;
			}

			@Override
			public void write(StorageItemState object, Parcel out) {
				out.writeByte((byte)(object.selected ? 1 : 0));
			}

			@Override
			public void clone(StorageItemState to, StorageItemState from) {
				to.selected = from.selected;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.StorageItemState.selected";
			}
		});
		infos.put("subTitle", new JacksonJsoner.FieldInfo<StorageItemState, String>() {

			@Override
			public void read(StorageItemState object, JsonParser jp, JsonNode parentNode) throws IOException {
				// Interned so repeated equal titles share one instance; the guard skips intern
				// when getValueAsString returns null for a JSON null.
				object.subTitle = jp.getValueAsString();
				if (object.subTitle != null) object.subTitle = object.subTitle.intern();
			}

			@Override
			public void read(StorageItemState object, Parcel in) {
				object.subTitle = in.readString();
				if (object.subTitle != null) object.subTitle = object.subTitle.intern();
			}

			@Override
			public void write(StorageItemState object, Parcel out) {
				out.writeString(object.subTitle);
			}

			@Override
			public void clone(StorageItemState to, StorageItemState from) {
				// A reference copy suffices because String is immutable.
				to.subTitle = from.subTitle;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.StorageItemState.subTitle";
			}
		});
		infos.put("title", new JacksonJsoner.FieldInfo<StorageItemState, String>() {

			@Override
			public void read(StorageItemState object, JsonParser jp, JsonNode parentNode) throws IOException {
				object.title = jp.getValueAsString();
				if (object.title != null) object.title = object.title.intern();
			}

			@Override
			public void read(StorageItemState object, Parcel in) {
				object.title = in.readString();
				// Interned on the Parcel path too, matching the JSON read.
				if (object.title != null) object.title = object.title.intern();
			}

			@Override
			public void write(StorageItemState object, Parcel out) {
				out.writeString(object.title);
			}

			@Override
			public void clone(StorageItemState to, StorageItemState from) {
				to.title = from.title;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.StorageItemState.title";
			}
		});
	}

	/**
	 * Returns a fixed constant; nothing in this class computes or checks it.
	 */
	@Override
	public int getCurrentVersion() {
		return 1226937209;
	}
}
