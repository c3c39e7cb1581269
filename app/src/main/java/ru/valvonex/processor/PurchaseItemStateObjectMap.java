/*
 * Builds, serialises and copies PurchaseItemState objects field by field. fill puts one handler
 * per field into a map that the caller supplies. Each handler knows how to read its field from a
 * JSON parser, read it from a Parcel or write it to one, and copy it between two instances. create
 * and createArray supply the empty objects and arrays that those handlers then fill. For each
 * field, the Parcel read must consume exactly what the matching write emits: one string, one int,
 * or one byte for a boolean.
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
import ru.valvonex.models.screen.state.PurchaseItemState;

public final class PurchaseItemStateObjectMap extends ObjectMap<String, IFieldInfo> {

	/**
	 * clazz is not consulted: every call returns a fresh PurchaseItemState from its no-argument
	 * constructor, cast unchecked to T.
	 */
	@Override
	public <T> T create(Class<T> clazz) {
		return (T)new PurchaseItemState();
	}

	/**
	 * Every slot of the returned array starts as null. A size of zero gives an empty array, and a
	 * negative size throws NegativeArraySizeException.
	 */
	@Override
	public <T> T[] createArray(int size) {
		return (T[])new PurchaseItemState[size];
	}

	@Override
	public void fill(Map map) {
		// Each key is the bare field name, and each value handles that one field. put replaces any
		// handler already stored under the same key, so calling fill twice on one map still leaves
		// a single entry per field.
		map.put("details", new JacksonJsoner.FieldInfo<PurchaseItemState, String>() {
			@Override
			public void read(PurchaseItemState object, JsonParser jp, JsonNode rootNode) throws IOException {
				// getValueAsString gives the text of a string token and a textual form of other
				// scalars such as numbers or booleans. For a JSON null, an object or an array it
				// gives null, so details can end up null.
				object.details = jp.getValueAsString();
				// intern runs only on a non-null value, because calling it on null would throw.
				// After interning, equal strings read for many items share one pooled instance.
				if (object.details != null) {
					object.details = object.details.intern();
				}
			}

			@Override
			public void read(PurchaseItemState object, Parcel parcel) {
				// The Parcel path applies the same null check and interning, so a value read
				// either way ends up as the pooled instance.
				object.details = parcel.readString();
				if (object.details != null) {
					object.details = object.details.intern();
				}
			}

			@Override
			public void write(PurchaseItemState object, Parcel parcel) {
				// Writes the reference as it is, including null. The Parcel read above takes back
				// exactly this one string.
				parcel.writeString(object.details);
			}

			@Override
			public void clone(PurchaseItemState to, PurchaseItemState from) {
				// Strings are immutable, so sharing the reference gives the target an equal value
				// that cannot change under it.
				to.details = from.details;
			}

			@Override
			public String getName() {
				// Returns the fully qualified field path, which differs from the short key used
				// for this entry in fill.
				return "ru.valvonex.models.screen.state.PurchaseItemState.details";
			}
		});
		// Integer fields use FieldInfoInt and a primitive int, so they are never null. JSON
		// parsing is delegated to JacksonJsoner.tryParseInteger instead of reading the token
		// directly.
		map.put("footerStyle", new JacksonJsoner.FieldInfoInt<PurchaseItemState>() {
			@Override
			public void read(PurchaseItemState object, JsonParser jp, JsonNode rootNode) throws IOException {
				object.footerStyle = JacksonJsoner.tryParseInteger(jp);
			}

			@Override
			public void read(PurchaseItemState object, Parcel parcel) {
				// Reads one int, matching the single writeInt in write below.
				object.footerStyle = parcel.readInt();
			}

			@Override
			public void write(PurchaseItemState object, Parcel parcel) {
				parcel.writeInt(object.footerStyle);
			}

			@Override
			public void clone(PurchaseItemState to, PurchaseItemState from) {
				to.footerStyle = from.footerStyle;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.PurchaseItemState.footerStyle";
			}
		});
		map.put("footerText", new JacksonJsoner.FieldInfo<PurchaseItemState, String>() {
			@Override
			public void read(PurchaseItemState object, JsonParser jp, JsonNode rootNode) throws IOException {
				object.footerText = jp.getValueAsString();
				if (object.footerText != null) {
					object.footerText = object.footerText.intern();
				}
			}

			@Override
			public void read(PurchaseItemState object, Parcel parcel) {
				object.footerText = parcel.readString();
				if (object.footerText != null) {
					object.footerText = object.footerText.intern();
				}
			}

			@Override
			public void write(PurchaseItemState object, Parcel parcel) {
				parcel.writeString(object.footerText);
			}

			@Override
			public void clone(PurchaseItemState to, PurchaseItemState from) {
				to.footerText = from.footerText;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.PurchaseItemState.footerText";
			}
		});
		map.put("imageUrl", new JacksonJsoner.FieldInfo<PurchaseItemState, String>() {
			@Override
			public void read(PurchaseItemState object, JsonParser jp, JsonNode rootNode) throws IOException {
				object.imageUrl = jp.getValueAsString();
				if (object.imageUrl != null) {
					object.imageUrl = object.imageUrl.intern();
				}
			}

			@Override
			public void read(PurchaseItemState object, Parcel parcel) {
				object.imageUrl = parcel.readString();
				if (object.imageUrl != null) {
					object.imageUrl = object.imageUrl.intern();
				}
			}

			@Override
			public void write(PurchaseItemState object, Parcel parcel) {
				parcel.writeString(object.imageUrl);
			}

			@Override
			public void clone(PurchaseItemState to, PurchaseItemState from) {
				to.imageUrl = from.imageUrl;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.PurchaseItemState.imageUrl";
			}
		});
		// Booleans use FieldInfoBoolean, and JSON parsing goes through
		// JacksonJsoner.tryParseBoolean.
		map.put("showActionButton", new JacksonJsoner.FieldInfoBoolean<PurchaseItemState>() {
			@Override
			public void read(PurchaseItemState object, JsonParser jp, JsonNode rootNode) throws IOException {
				object.showActionButton = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(PurchaseItemState object, Parcel parcel) {
				// Only a byte equal to 1 reads as true. A written true (1) comes back true and a
				// written false (0) comes back false; any other byte, such as 2, would also become
				// false.
				object.showActionButton = parcel.readByte() == 1;
			}

			@Override
			public void write(PurchaseItemState object, Parcel parcel) {
				// Emits exactly one byte, 1 or 0, which is the only encoding the read above
				// expects.
				parcel.writeByte(object.showActionButton ? (byte) 1 : (byte) 0);
			}

			@Override
			public void clone(PurchaseItemState to, PurchaseItemState from) {
				to.showActionButton = from.showActionButton;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.PurchaseItemState.showActionButton";
			}
		});
		map.put("subtitle", new JacksonJsoner.FieldInfo<PurchaseItemState, String>() {
			@Override
			public void read(PurchaseItemState object, JsonParser jp, JsonNode rootNode) throws IOException {
				object.subtitle = jp.getValueAsString();
				if (object.subtitle != null) {
					object.subtitle = object.subtitle.intern();
				}
			}

			@Override
			public void read(PurchaseItemState object, Parcel parcel) {
				object.subtitle = parcel.readString();
				if (object.subtitle != null) {
					object.subtitle = object.subtitle.intern();
				}
			}

			@Override
			public void write(PurchaseItemState object, Parcel parcel) {
				parcel.writeString(object.subtitle);
			}

			@Override
			public void clone(PurchaseItemState to, PurchaseItemState from) {
				to.subtitle = from.subtitle;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.PurchaseItemState.subtitle";
			}
		});
		map.put("title", new JacksonJsoner.FieldInfo<PurchaseItemState, String>() {
			@Override
			public void read(PurchaseItemState object, JsonParser jp, JsonNode rootNode) throws IOException {
				object.title = jp.getValueAsString();
				if (object.title != null) {
					object.title = object.title.intern();
				}
			}

			@Override
			public void read(PurchaseItemState object, Parcel parcel) {
				object.title = parcel.readString();
				if (object.title != null) {
					object.title = object.title.intern();
				}
			}

			@Override
			public void write(PurchaseItemState object, Parcel parcel) {
				parcel.writeString(object.title);
			}

			@Override
			public void clone(PurchaseItemState to, PurchaseItemState from) {
				to.title = from.title;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.PurchaseItemState.title";
			}
		});
		// uniqueId follows the same pattern as footerStyle: tryParseInteger for JSON, and a single
		// int for the Parcel.
		map.put("uniqueId", new JacksonJsoner.FieldInfoInt<PurchaseItemState>() {
			@Override
			public void read(PurchaseItemState object, JsonParser jp, JsonNode rootNode) throws IOException {
				object.uniqueId = JacksonJsoner.tryParseInteger(jp);
			}

			@Override
			public void read(PurchaseItemState object, Parcel parcel) {
				object.uniqueId = parcel.readInt();
			}

			@Override
			public void write(PurchaseItemState object, Parcel parcel) {
				parcel.writeInt(object.uniqueId);
			}

			@Override
			public void clone(PurchaseItemState to, PurchaseItemState from) {
				to.uniqueId = from.uniqueId;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.PurchaseItemState.uniqueId";
			}
		});

	}

	/**
	 * Returns the same fixed constant on every call. Nothing in this class derives it or checks
	 * it.
	 */
	@Override
	public int getCurrentVersion() {
		return 1730441457;
	}
}
