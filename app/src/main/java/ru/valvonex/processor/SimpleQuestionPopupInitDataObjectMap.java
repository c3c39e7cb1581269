/*
 * Maps the fields of SimpleQuestionPopupInitData for the mapping layer: create and createArray
 * supply new instances and arrays, and fill registers one handler per JSON key. Each handler reads
 * its field from a JSON parser or a Parcel, writes it to a Parcel, copies it from one instance to
 * another and reports its qualified name. A handler's Parcel read must consume exactly what its
 * write produced, so the two stay in step. String fields are interned after reading, enum-typed
 * fields go through Serializer and Copier with a fixed class, and the untyped data field carries
 * its runtime class name ahead of its value.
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
import ru.valvonex.models.screen.initdata.SimpleQuestionPopupInitData;

public final class SimpleQuestionPopupInitDataObjectMap extends ObjectMap<String, IFieldInfo> {

	/**
	 * Ignores cls and always builds a SimpleQuestionPopupInitData; the unchecked cast means a
	 * caller asking for another type only fails where the result is used as that type.
	 */
	@Override
	public <T> T create(Class<T> cls) {
		return (T) new SimpleQuestionPopupInitData();
	}

	@Override
	public <T> T[] createArray(int size) {
		// Allocates a SimpleQuestionPopupInitData array of the given size; zero gives an empty
		// array and a negative size throws NegativeArraySizeException.
		return (T[]) new SimpleQuestionPopupInitData[size];
	}

	@Override
	public void fill(Map<String, IFieldInfo> infos) {
		// Handler for the data field, whose static type is Object, so its Parcel form needs the
		// concrete class name to rebuild the value.
		infos.put("data", new JacksonJsoner.FieldInfo<SimpleQuestionPopupInitData, Object>() {

			@Override
			public void read(SimpleQuestionPopupInitData object, JsonParser jp, JsonNode parentNode) throws IOException {
				// JSON carries no class hint for this field, so the value is read as a plain
				// Object.
				object.data = JacksonJsoner.readObject(jp, parentNode, java.lang.Object.class);
			}

			@Override
			public void read(SimpleQuestionPopupInitData object, Parcel in) {
				// The class name is read first because write puts the name string before the
				// value; reversing either side would misread the stream.
				final String className = in.readString();
				Class<? extends Object> cls;
				// A name that cannot be loaded, or a null name, which makes Class.forName throw
				// NullPointerException, falls back to Object instead of failing the whole read.
				try {
					cls = Class.forName(className);
				} catch (Exception e) {
					cls = java.lang.Object.class;
				}
				object.data = Serializer.read(in, cls);
			}

			@Override
			public void write(SimpleQuestionPopupInitData object, Parcel out) {
				// For null data the name written is java.lang.Object, so a later read resolves
				// Object.class and passes that class to Serializer.read.
				final Class<? extends Object> cls = (object.data == null) ? java.lang.Object.class : object.data.getClass();
				// Пишем класс в виде простой строки.
				out.writeString(cls.getName());
				// The cast is needed because Serializer.write takes Class<Object>; cls is the
				// runtime class of data, so the value always matches it.
				Serializer.write(out, object.data, (Class<java.lang.Object>)cls);
			}

			@Override
			public void clone(SimpleQuestionPopupInitData to, SimpleQuestionPopupInitData from) {
				// Uses the runtime class of the source value, or Object for null, the same choice
				// write makes, so Copier sees the concrete type.
				final Class<? extends Object> fromCls = (from.data == null) ? java.lang.Object.class : from.data.getClass();
				to.data = Copier.cloneObject(from.data, fromCls);
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.initdata.SimpleQuestionPopupInitData.data";
			}
		});
		// String handlers read with getValueAsString, which yields null for a JSON null, and
		// intern non-null results so that equal strings read repeatedly share one instance; the
		// null guard is needed because calling intern on null would throw.
		infos.put("pageUiId", new JacksonJsoner.FieldInfo<SimpleQuestionPopupInitData, String>() {

			@Override
			public void read(SimpleQuestionPopupInitData object, JsonParser jp, JsonNode parentNode) throws IOException {
				object.pageUiId = jp.getValueAsString();
				if (object.pageUiId != null) object.pageUiId = object.pageUiId.intern();
			}

			@Override
			public void read(SimpleQuestionPopupInitData object, Parcel in) {
				object.pageUiId = in.readString();
				// Interned on the Parcel path too, so JSON reads and Parcel reads of the same text
				// give the same shared instance.
				if (object.pageUiId != null) object.pageUiId = object.pageUiId.intern();
			}

			@Override
			public void write(SimpleQuestionPopupInitData object, Parcel out) {
				out.writeString(object.pageUiId);
			}

			@Override
			public void clone(SimpleQuestionPopupInitData to, SimpleQuestionPopupInitData from) {
				// A reference copy is a full copy here because String is immutable.
				to.pageUiId = from.pageUiId;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.initdata.SimpleQuestionPopupInitData.pageUiId";
			}
		});
		infos.put("pageUiTitle", new JacksonJsoner.FieldInfo<SimpleQuestionPopupInitData, String>() {

			@Override
			public void read(SimpleQuestionPopupInitData object, JsonParser jp, JsonNode parentNode) throws IOException {
				object.pageUiTitle = jp.getValueAsString();
				if (object.pageUiTitle != null) object.pageUiTitle = object.pageUiTitle.intern();
			}

			@Override
			public void read(SimpleQuestionPopupInitData object, Parcel in) {
				object.pageUiTitle = in.readString();
				if (object.pageUiTitle != null) object.pageUiTitle = object.pageUiTitle.intern();
			}

			@Override
			public void write(SimpleQuestionPopupInitData object, Parcel out) {
				out.writeString(object.pageUiTitle);
			}

			@Override
			public void clone(SimpleQuestionPopupInitData to, SimpleQuestionPopupInitData from) {
				to.pageUiTitle = from.pageUiTitle;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.initdata.SimpleQuestionPopupInitData.pageUiTitle";
			}
		});
		// Enum-typed fields use readObject, Serializer and Copier with their declared class, so
		// unlike data no class name goes into the Parcel.
		infos.put("popupSubtype", new JacksonJsoner.FieldInfo<SimpleQuestionPopupInitData, ru.valvonex.constants.PopupSubtypes>() {

			@Override
			public void read(SimpleQuestionPopupInitData object, JsonParser jp, JsonNode parentNode) throws IOException {
				object.popupSubtype = JacksonJsoner.readObject(jp, parentNode, ru.valvonex.constants.PopupSubtypes.class);
			}

			@Override
			public void read(SimpleQuestionPopupInitData object, Parcel in) {
				object.popupSubtype = Serializer.read(in, ru.valvonex.constants.PopupSubtypes.class);
			}

			@Override
			public void write(SimpleQuestionPopupInitData object, Parcel out) {
				Serializer.write(out, object.popupSubtype, ru.valvonex.constants.PopupSubtypes.class);
			}

			@Override
			public void clone(SimpleQuestionPopupInitData to, SimpleQuestionPopupInitData from) {
				// The copy goes through Copier with the fixed PopupSubtypes class rather than the
				// runtime class used for data.
				to.popupSubtype = Copier.cloneObject(from.popupSubtype, ru.valvonex.constants.PopupSubtypes.class);
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.initdata.SimpleQuestionPopupInitData.popupSubtype";
			}
		});
		infos.put("popupType", new JacksonJsoner.FieldInfo<SimpleQuestionPopupInitData, ru.valvonex.constants.PopupTypes>() {

			@Override
			public void read(SimpleQuestionPopupInitData object, JsonParser jp, JsonNode parentNode) throws IOException {
				object.popupType = JacksonJsoner.readObject(jp, parentNode, ru.valvonex.constants.PopupTypes.class);
			}

			@Override
			public void read(SimpleQuestionPopupInitData object, Parcel in) {
				object.popupType = Serializer.read(in, ru.valvonex.constants.PopupTypes.class);
			}

			@Override
			public void write(SimpleQuestionPopupInitData object, Parcel out) {
				Serializer.write(out, object.popupType, ru.valvonex.constants.PopupTypes.class);
			}

			@Override
			public void clone(SimpleQuestionPopupInitData to, SimpleQuestionPopupInitData from) {
				to.popupType = Copier.cloneObject(from.popupType, ru.valvonex.constants.PopupTypes.class);
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.initdata.SimpleQuestionPopupInitData.popupType";
			}
		});
		// Primitive int handler: the Parcel form is a single int, read back at the same point in
		// the stream where write put it.
		infos.put("selectedAnswer", new JacksonJsoner.FieldInfoInt<SimpleQuestionPopupInitData>() {

			@Override
			public void read(SimpleQuestionPopupInitData object, JsonParser jp, JsonNode parentNode) throws IOException {
				// tryParseInteger turns the current JSON token into the int stored in the
				// primitive field.
				object.selectedAnswer = JacksonJsoner.tryParseInteger(jp);
			}

			@Override
			public void read(SimpleQuestionPopupInitData object, Parcel in) {
				object.selectedAnswer = in.readInt();
			}

			@Override
			public void write(SimpleQuestionPopupInitData object, Parcel out) {
				out.writeInt(object.selectedAnswer);
			}

			@Override
			public void clone(SimpleQuestionPopupInitData to, SimpleQuestionPopupInitData from) {
				// Plain value copy; a primitive needs no cloning.
				to.selectedAnswer = from.selectedAnswer;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.initdata.SimpleQuestionPopupInitData.selectedAnswer";
			}
		});
		infos.put("subtitle", new JacksonJsoner.FieldInfo<SimpleQuestionPopupInitData, String>() {

			@Override
			public void read(SimpleQuestionPopupInitData object, JsonParser jp, JsonNode parentNode) throws IOException {
				object.subtitle = jp.getValueAsString();
				if (object.subtitle != null) object.subtitle = object.subtitle.intern();
			}

			@Override
			public void read(SimpleQuestionPopupInitData object, Parcel in) {
				object.subtitle = in.readString();
				if (object.subtitle != null) object.subtitle = object.subtitle.intern();
			}

			@Override
			public void write(SimpleQuestionPopupInitData object, Parcel out) {
				out.writeString(object.subtitle);
			}

			@Override
			public void clone(SimpleQuestionPopupInitData to, SimpleQuestionPopupInitData from) {
				to.subtitle = from.subtitle;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.initdata.SimpleQuestionPopupInitData.subtitle";
			}
		});
		// Same pattern as pageUiId: intern after either read, reference copy on clone.
		infos.put("title", new JacksonJsoner.FieldInfo<SimpleQuestionPopupInitData, String>() {

			@Override
			public void read(SimpleQuestionPopupInitData object, JsonParser jp, JsonNode parentNode) throws IOException {
				object.title = jp.getValueAsString();
				if (object.title != null) object.title = object.title.intern();
			}

			@Override
			public void read(SimpleQuestionPopupInitData object, Parcel in) {
				object.title = in.readString();
				if (object.title != null) object.title = object.title.intern();
			}

			@Override
			public void write(SimpleQuestionPopupInitData object, Parcel out) {
				out.writeString(object.title);
			}

			@Override
			public void clone(SimpleQuestionPopupInitData to, SimpleQuestionPopupInitData from) {
				to.title = from.title;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.initdata.SimpleQuestionPopupInitData.title";
			}
		});
	}

	/**
	 * Returns a fixed constant; nothing in this class computes or checks it.
	 */
	@Override
	public int getCurrentVersion() {
		return -1328968938;
	}
}
