/*
 * Maps StatementSubtitleState for the mapping layer: create and createArray make instances and
 * arrays, and fill registers a handler per field key for one int color and two strings. Each
 * handler reads its field from JSON or a Parcel, writes it to a Parcel and copies it between
 * instances, and each Parcel read must consume exactly the form the matching write emits.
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
import ru.valvonex.models.screen.state.StatementSubtitleState;

public final class StatementSubtitleStateObjectMap extends ObjectMap<String, IFieldInfo> {

	/**
	 * Always returns a new StatementSubtitleState, whatever class is passed in cls.
	 */
	@Override
	public <T> T create(Class<T> cls) {
		return (T) new StatementSubtitleState();
	}

	@Override
	public <T> T[] createArray(int size) {
		return (T[]) new StatementSubtitleState[size];
	}

	@Override
	public void fill(Map<String, IFieldInfo> infos) {
		// clickableColor is a primitive int, stored in the Parcel as one int; JSON input goes
		// through tryParseInteger instead of a direct token read.
		infos.put("clickableColor", new JacksonJsoner.FieldInfoInt<StatementSubtitleState>() {

			@Override
			public void read(StatementSubtitleState object, JsonParser jp, JsonNode parentNode) throws IOException {
				object.clickableColor = JacksonJsoner.tryParseInteger(jp);
			}

			@Override
			public void read(StatementSubtitleState object, Parcel in) {
				object.clickableColor = in.readInt();
			}

			@Override
			public void write(StatementSubtitleState object, Parcel out) {
				out.writeInt(object.clickableColor);
			}

			@Override
			public void clone(StatementSubtitleState to, StatementSubtitleState from) {
				// Primitive copy; nothing deeper to clone.
				to.clickableColor = from.clickableColor;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.StatementSubtitleState.clickableColor";
			}
		});
		infos.put("clickableString", new JacksonJsoner.FieldInfo<StatementSubtitleState, String>() {

			@Override
			public void read(StatementSubtitleState object, JsonParser jp, JsonNode parentNode) throws IOException {
				// getValueAsString yields null for a JSON null, hence the guard before intern,
				// which would throw on null.
				object.clickableString = jp.getValueAsString();
				if (object.clickableString != null) object.clickableString = object.clickableString.intern();
			}

			@Override
			public void read(StatementSubtitleState object, Parcel in) {
				object.clickableString = in.readString();
				// Interned on the Parcel path as well, so both read paths hand out the same shared
				// instance for equal text.
				if (object.clickableString != null) object.clickableString = object.clickableString.intern();
			}

			@Override
			public void write(StatementSubtitleState object, Parcel out) {
				out.writeString(object.clickableString);
			}

			@Override
			public void clone(StatementSubtitleState to, StatementSubtitleState from) {
				// Sharing the reference is enough because String is immutable.
				to.clickableString = from.clickableString;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.StatementSubtitleState.clickableString";
			}
		});
		infos.put("subtitle", new JacksonJsoner.FieldInfo<StatementSubtitleState, String>() {

			@Override
			public void read(StatementSubtitleState object, JsonParser jp, JsonNode parentNode) throws IOException {
				object.subtitle = jp.getValueAsString();
				if (object.subtitle != null) object.subtitle = object.subtitle.intern();
			}

			@Override
			public void read(StatementSubtitleState object, Parcel in) {
				object.subtitle = in.readString();
				// Same interning as clickableString, with the same null guard.
				if (object.subtitle != null) object.subtitle = object.subtitle.intern();
			}

			@Override
			public void write(StatementSubtitleState object, Parcel out) {
				out.writeString(object.subtitle);
			}

			@Override
			public void clone(StatementSubtitleState to, StatementSubtitleState from) {
				to.subtitle = from.subtitle;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.StatementSubtitleState.subtitle";
			}
		});
	}

	/**
	 * Returns a fixed constant; nothing in this class computes or checks it.
	 */
	@Override
	public int getCurrentVersion() {
		return 1923292857;
	}
}
