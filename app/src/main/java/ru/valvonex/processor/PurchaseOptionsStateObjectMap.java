/*
 * Registers read, write and copy handlers for each field of PurchaseOptionsState: two interned
 * button titles and five boolean flags. Strings are read from JSON with getValueAsString and
 * interned when non-null. Booleans go through JacksonJsoner.tryParseBoolean for JSON and travel in
 * a Parcel as a single byte. create and createArray give the caller blank instances and arrays
 * that these handlers populate. For every field, the Parcel read and write must stay symmetric, or
 * the value read back will not match the value written.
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
import ru.valvonex.models.screen.state.PurchaseOptionsState;

public final class PurchaseOptionsStateObjectMap extends ObjectMap<String, IFieldInfo> {

	/**
	 * clazz plays no part here: the result is always a new PurchaseOptionsState cast unchecked to
	 * T.
	 */
	@Override
	public <T> T create(Class<T> clazz) {
		return (T)new PurchaseOptionsState();
	}

	/**
	 * The array has the requested length, with every element null until filled.
	 */
	@Override
	public <T> T[] createArray(int size) {
		return (T[])new PurchaseOptionsState[size];
	}

	@Override
	public void fill(Map map) {
		// Both title fields, hdButtonTitle here and sdButtonTitle below, follow the same read,
		// intern, write and copy pattern.
		map.put("hdButtonTitle", new JacksonJsoner.FieldInfo<PurchaseOptionsState, String>() {
			@Override
			public void read(PurchaseOptionsState object, JsonParser jp, JsonNode rootNode) throws IOException {
				// A JSON null, object or array yields null from getValueAsString. A number or
				// boolean token yields its text, so 5 would become "5".
				object.hdButtonTitle = jp.getValueAsString();
				if (object.hdButtonTitle != null) {
					// Interning is skipped for null, which intern would otherwise throw on. Equal
					// titles then share one instance.
					object.hdButtonTitle = object.hdButtonTitle.intern();
				}
			}

			@Override
			public void read(PurchaseOptionsState object, Parcel parcel) {
				object.hdButtonTitle = parcel.readString();
				if (object.hdButtonTitle != null) {
					object.hdButtonTitle = object.hdButtonTitle.intern();
				}
			}

			@Override
			public void write(PurchaseOptionsState object, Parcel parcel) {
				// Writes one string, possibly null. The Parcel read above must take back exactly
				// this one value.
				parcel.writeString(object.hdButtonTitle);
			}

			@Override
			public void clone(PurchaseOptionsState to, PurchaseOptionsState from) {
				to.hdButtonTitle = from.hdButtonTitle;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.PurchaseOptionsState.hdButtonTitle";
			}
		});
		// The five booleans share one shape: tryParseBoolean for JSON, one byte in the Parcel and
		// a plain assignment for copying.
		map.put("isEnabled", new JacksonJsoner.FieldInfoBoolean<PurchaseOptionsState>() {
			@Override
			public void read(PurchaseOptionsState object, JsonParser jp, JsonNode rootNode) throws IOException {
				object.isEnabled = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(PurchaseOptionsState object, Parcel parcel) {
				// Compares against 1 only: 1 gives true, while 0 or any other byte gives false.
				object.isEnabled = parcel.readByte() == 1;
			}

			@Override
			public void write(PurchaseOptionsState object, Parcel parcel) {
				// Writes 1 for true and 0 for false, never any other byte.
				parcel.writeByte(object.isEnabled ? (byte) 1 : (byte) 0);
			}

			@Override
			public void clone(PurchaseOptionsState to, PurchaseOptionsState from) {
				// A primitive copy, so later changes to from do not reach to.
				to.isEnabled = from.isEnabled;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.PurchaseOptionsState.isEnabled";
			}
		});
		// Same byte encoding as isEnabled. A true written here reads back as 1, which gives true.
		map.put("isHdButtonVisible", new JacksonJsoner.FieldInfoBoolean<PurchaseOptionsState>() {
			@Override
			public void read(PurchaseOptionsState object, JsonParser jp, JsonNode rootNode) throws IOException {
				object.isHdButtonVisible = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(PurchaseOptionsState object, Parcel parcel) {
				object.isHdButtonVisible = parcel.readByte() == 1;
			}

			@Override
			public void write(PurchaseOptionsState object, Parcel parcel) {
				parcel.writeByte(object.isHdButtonVisible ? (byte) 1 : (byte) 0);
			}

			@Override
			public void clone(PurchaseOptionsState to, PurchaseOptionsState from) {
				to.isHdButtonVisible = from.isHdButtonVisible;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.PurchaseOptionsState.isHdButtonVisible";
			}
		});
		// Same byte encoding as the other flags; only a stored 1 reads back as true.
		map.put("isLoaded", new JacksonJsoner.FieldInfoBoolean<PurchaseOptionsState>() {
			@Override
			public void read(PurchaseOptionsState object, JsonParser jp, JsonNode rootNode) throws IOException {
				object.isLoaded = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(PurchaseOptionsState object, Parcel parcel) {
				object.isLoaded = parcel.readByte() == 1;
			}

			@Override
			public void write(PurchaseOptionsState object, Parcel parcel) {
				parcel.writeByte(object.isLoaded ? (byte) 1 : (byte) 0);
			}

			@Override
			public void clone(PurchaseOptionsState to, PurchaseOptionsState from) {
				to.isLoaded = from.isLoaded;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.PurchaseOptionsState.isLoaded";
			}
		});
		// Same byte encoding as isHdButtonVisible, its counterpart for the other button.
		map.put("isSdButtonVisible", new JacksonJsoner.FieldInfoBoolean<PurchaseOptionsState>() {
			@Override
			public void read(PurchaseOptionsState object, JsonParser jp, JsonNode rootNode) throws IOException {
				object.isSdButtonVisible = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(PurchaseOptionsState object, Parcel parcel) {
				object.isSdButtonVisible = parcel.readByte() == 1;
			}

			@Override
			public void write(PurchaseOptionsState object, Parcel parcel) {
				parcel.writeByte(object.isSdButtonVisible ? (byte) 1 : (byte) 0);
			}

			@Override
			public void clone(PurchaseOptionsState to, PurchaseOptionsState from) {
				to.isSdButtonVisible = from.isSdButtonVisible;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.PurchaseOptionsState.isSdButtonVisible";
			}
		});
		// Same byte encoding as the other flags in this map.
		map.put("isUnBought", new JacksonJsoner.FieldInfoBoolean<PurchaseOptionsState>() {
			@Override
			public void read(PurchaseOptionsState object, JsonParser jp, JsonNode rootNode) throws IOException {
				object.isUnBought = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(PurchaseOptionsState object, Parcel parcel) {
				object.isUnBought = parcel.readByte() == 1;
			}

			@Override
			public void write(PurchaseOptionsState object, Parcel parcel) {
				parcel.writeByte(object.isUnBought ? (byte) 1 : (byte) 0);
			}

			@Override
			public void clone(PurchaseOptionsState to, PurchaseOptionsState from) {
				to.isUnBought = from.isUnBought;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.PurchaseOptionsState.isUnBought";
			}
		});
		// Same handling as hdButtonTitle: null stays null, and any other value is interned after
		// reading from JSON or the Parcel.
		map.put("sdButtonTitle", new JacksonJsoner.FieldInfo<PurchaseOptionsState, String>() {
			@Override
			public void read(PurchaseOptionsState object, JsonParser jp, JsonNode rootNode) throws IOException {
				object.sdButtonTitle = jp.getValueAsString();
				if (object.sdButtonTitle != null) {
					object.sdButtonTitle = object.sdButtonTitle.intern();
				}
			}

			@Override
			public void read(PurchaseOptionsState object, Parcel parcel) {
				object.sdButtonTitle = parcel.readString();
				if (object.sdButtonTitle != null) {
					object.sdButtonTitle = object.sdButtonTitle.intern();
				}
			}

			@Override
			public void write(PurchaseOptionsState object, Parcel parcel) {
				// Writes the reference as it is, null included. It is read back by the single
				// readString above.
				parcel.writeString(object.sdButtonTitle);
			}

			@Override
			public void clone(PurchaseOptionsState to, PurchaseOptionsState from) {
				to.sdButtonTitle = from.sdButtonTitle;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.PurchaseOptionsState.sdButtonTitle";
			}
		});

	}

	/**
	 * Returns one fixed constant on every call; nothing here computes it or checks it.
	 */
	@Override
	public int getCurrentVersion() {
		return 815447560;
	}
}
