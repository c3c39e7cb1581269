/*
 * Maps each field of SimpleQuestionPopupState to a handler that moves that one field between JSON,
 * a Parcel and another instance. create and createArray make blank objects and arrays, and fill
 * puts one anonymous JacksonJsoner handler per field into the caller's map, keyed by the plain
 * field name. Each handler has a JSON read that takes the value at the Jackson parser's current
 * token, and a Parcel read and write that must use matching encodings. It also has a clone that
 * copies the field from an older instance, and getName, which returns the qualified field name.
 * The handlers hold no state of their own and touch only the item passed in, so one filled map can
 * serve any number of objects.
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
import ru.valvonex.models.screen.ActionIconAlign;
import ru.valvonex.models.screen.ButtonsBlockType;
import ru.valvonex.models.screen.ContentTextAlign;
import ru.valvonex.models.screen.state.DetailItemState;
import ru.valvonex.models.screen.state.SimpleQuestionPopupState;
import ru.valvonex.models.screen.state.SingleIconDetailItemState;

/**
 * Registry of field handlers for SimpleQuestionPopupState; the String and IFieldInfo type
 * arguments match the keys and handlers that fill inserts, although fill itself takes a raw Map.
 */
public final class SimpleQuestionPopupStateObjectMap extends ObjectMap<String, IFieldInfo> {

	/**
	 * Ignores clazz and always builds a SimpleQuestionPopupState. The cast is unchecked, so a
	 * caller that binds T to an unrelated class gets a ClassCastException where it assigns the
	 * result, not inside this method.
	 */
	@Override
	public <T> T create(Class<T> clazz) {
		//noinspection unchecked
		return (T) new SimpleQuestionPopupState();
	}

	/**
	 * Returns an array of exactly size slots, all null until the caller fills them; a negative
	 * size throws NegativeArraySizeException when the array is created.
	 */
	@Override
	public <T> T[] createArray(int size) {
		//noinspection unchecked
		return (T[]) new SimpleQuestionPopupState[size];
	}

	/**
	 * Returns the same fixed number on every call. It is not derived from the handlers registered
	 * in fill, so adding, removing or changing a handler leaves it unchanged unless it is edited
	 * here.
	 */
	@Override
	public int getCurrentVersion() {
		return 1523152975;
	}

	/**
	 * Registers 28 handlers under 28 distinct keys, one per field, in alphabetical key order. The
	 * map is raw, so each put is unchecked, and by the Map contract a put with a key that is
	 * already present replaces that entry. The keys are short field names, while each handler's
	 * getName returns the qualified name, so a lookup key and a handler's reported name never look
	 * the same.
	 */
	@Override
	public void fill(Map map) {
		// String handler pattern, shared by the eight String fields: read the text, intern it when
		// it is not null, write it with writeString, and share the reference on clone.
		map.put("accentButtonTitle", new JacksonJsoner.FieldInfo<SimpleQuestionPopupState, String>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				// getValueAsString returns the text at the parser's current token, and null for a
				// JSON null; the check below keeps that null instead of failing.
				item.accentButtonTitle = jp.getValueAsString();
				if (item.accentButtonTitle != null) {
					// Interning makes equal texts read for many popups share one String instance.
					// The null check is required because calling intern on null would throw a
					// NullPointerException.
					item.accentButtonTitle = item.accentButtonTitle.intern();
				}
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				// The Parcel path interns the same way as the JSON path, so a title restored from
				// a Parcel is the same shared instance as an equal title parsed from JSON.
				item.accentButtonTitle = parcel.readString();
				if (item.accentButtonTitle != null) {
					item.accentButtonTitle = item.accentButtonTitle.intern();
				}
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				// Must stay paired with readString in the Parcel read above; changing how this
				// field is written without changing how it is read would break restoring it.
				parcel.writeString(item.accentButtonTitle);
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				// Java Strings are immutable, so sharing item_old's reference is enough.
				// Reassigning the field on either object later replaces only that object's
				// reference.
				item.accentButtonTitle = item_old.accentButtonTitle;
			}

			@Override
			public String getName() {
				// Qualified class name plus field name, unlike the short key "accentButtonTitle"
				// used in map.put.
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.accentButtonTitle";
			}
		});
		// Boolean handler pattern, shared by thirteen flags: the value is parsed from JSON, stored
		// in a Parcel as a single byte, and copied by value on clone.
		map.put("accentButtonVisible", new JacksonJsoner.FieldInfoBoolean<SimpleQuestionPopupState>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				// tryParseBoolean's result goes straight into a primitive field, so this flag can
				// never hold null, whatever token the parser is on.
				item.accentButtonVisible = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				// Only a byte equal to 1 reads as true. A stored 0 reads as false, and so would
				// any other value such as 2, so the write below must keep using exactly 1 for
				// true.
				item.accentButtonVisible = parcel.readByte() == 1;
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				// Worked example: when accentButtonVisible is true, (byte) 1 is written; the read
				// above sees 1 == 1 and restores true. When it is false, 0 is written and read
				// back as false.
				parcel.writeByte((byte) (item.accentButtonVisible ? 1 : 0));
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.accentButtonVisible = item_old.accentButtonVisible;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.accentButtonVisible";
			}
		});
		// Enum handler pattern, shared by actionIconAlign, buttonsBlockType and textAlign: the
		// constant is read from JSON as text and moved through a Parcel by Serializer.
		map.put("actionIconAlign", new JacksonJsoner.FieldInfo<SimpleQuestionPopupState, ActionIconAlign>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				// The JSON value is taken as text and handed to readEnum together with
				// ActionIconAlign.class, so the conversion knows which enum type's constants to
				// match against.
				item.actionIconAlign = JacksonJsoner.readEnum(jp.getValueAsString(), ActionIconAlign.class);
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				// Serializer.readEnum here and Serializer.writeEnum below must stay paired, and
				// the class passed here must be the field's own enum type.
				item.actionIconAlign = Serializer.readEnum(parcel, ActionIconAlign.class);
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				// Passes the field as it is, including null, and leaves its encoding to
				// Serializer.
				Serializer.writeEnum(parcel, item.actionIconAlign);
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				// Enum constants are singletons, so copying the reference gives both objects the
				// same constant.
				item.actionIconAlign = item_old.actionIconAlign;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.actionIconAlign";
			}
		});
		// Int handler pattern, shared by actionIconId and backgroundImage: parsed from JSON, then
		// moved through a Parcel as a full int with writeInt and readInt.
		map.put("actionIconId", new JacksonJsoner.FieldInfoInt<SimpleQuestionPopupState>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				// tryParseInteger's result is stored in a primitive int field, so this field never
				// holds null.
				item.actionIconId = JacksonJsoner.tryParseInteger(jp);
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				// Reads back what the write below stores with writeInt; the two calls must change
				// together.
				item.actionIconId = parcel.readInt();
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeInt(item.actionIconId);
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.actionIconId = item_old.actionIconId;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.actionIconId";
			}
		});
		// backgroundImage is an int, while hasBackgroundImage is a separate boolean registered
		// further down. Nothing in this map sets one from the other, so data has to supply both.
		map.put("backgroundImage", new JacksonJsoner.FieldInfoInt<SimpleQuestionPopupState>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				item.backgroundImage = JacksonJsoner.tryParseInteger(jp);
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.backgroundImage = parcel.readInt();
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeInt(item.backgroundImage);
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.backgroundImage = item_old.backgroundImage;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.backgroundImage";
			}
		});
		// Same enum pattern as actionIconAlign, using ButtonsBlockType.
		map.put("buttonsBlockType", new JacksonJsoner.FieldInfo<SimpleQuestionPopupState, ButtonsBlockType>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				// The JSON text is converted against ButtonsBlockType.class; keep this class in
				// step with the field's declared type.
				item.buttonsBlockType = JacksonJsoner.readEnum(jp.getValueAsString(), ButtonsBlockType.class);
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.buttonsBlockType = Serializer.readEnum(parcel, ButtonsBlockType.class);
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				Serializer.writeEnum(parcel, item.buttonsBlockType);
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.buttonsBlockType = item_old.buttonsBlockType;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.buttonsBlockType";
			}
		});
		// Same String pattern as accentButtonTitle.
		map.put("defaultButtonInformer", new JacksonJsoner.FieldInfo<SimpleQuestionPopupState, String>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				item.defaultButtonInformer = jp.getValueAsString();
				if (item.defaultButtonInformer != null) {
					item.defaultButtonInformer = item.defaultButtonInformer.intern();
				}
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.defaultButtonInformer = parcel.readString();
				if (item.defaultButtonInformer != null) {
					item.defaultButtonInformer = item.defaultButtonInformer.intern();
				}
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeString(item.defaultButtonInformer);
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.defaultButtonInformer = item_old.defaultButtonInformer;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.defaultButtonInformer";
			}
		});
		// Same String pattern; defaultButtonTitle is set independently of defaultButtonVisible
		// below.
		map.put("defaultButtonTitle", new JacksonJsoner.FieldInfo<SimpleQuestionPopupState, String>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				item.defaultButtonTitle = jp.getValueAsString();
				if (item.defaultButtonTitle != null) {
					item.defaultButtonTitle = item.defaultButtonTitle.intern();
				}
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.defaultButtonTitle = parcel.readString();
				if (item.defaultButtonTitle != null) {
					item.defaultButtonTitle = item.defaultButtonTitle.intern();
				}
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeString(item.defaultButtonTitle);
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.defaultButtonTitle = item_old.defaultButtonTitle;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.defaultButtonTitle";
			}
		});
		// Same one-byte boolean encoding as accentButtonVisible: 1 for true, 0 for false.
		map.put("defaultButtonVisible", new JacksonJsoner.FieldInfoBoolean<SimpleQuestionPopupState>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				item.defaultButtonVisible = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.defaultButtonVisible = parcel.readByte() == 1;
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeByte((byte) (item.defaultButtonVisible ? 1 : 0));
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.defaultButtonVisible = item_old.defaultButtonVisible;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.defaultButtonVisible";
			}
		});
		// description and the hasDescription flag are handled by separate, independent entries;
		// reading one never changes the other.
		map.put("description", new JacksonJsoner.FieldInfo<SimpleQuestionPopupState, String>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				item.description = jp.getValueAsString();
				if (item.description != null) {
					item.description = item.description.intern();
				}
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.description = parcel.readString();
				if (item.description != null) {
					item.description = item.description.intern();
				}
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeString(item.description);
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.description = item_old.description;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.description";
			}
		});
		// Same String pattern as accentButtonTitle, with nulls left as null and other values
		// interned.
		map.put("detailTitle", new JacksonJsoner.FieldInfo<SimpleQuestionPopupState, String>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				item.detailTitle = jp.getValueAsString();
				if (item.detailTitle != null) {
					item.detailTitle = item.detailTitle.intern();
				}
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.detailTitle = parcel.readString();
				if (item.detailTitle != null) {
					item.detailTitle = item.detailTitle.intern();
				}
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeString(item.detailTitle);
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.detailTitle = item_old.detailTitle;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.detailTitle";
			}
		});
		// footer is paired by name only with the hasFooter flag; each is read and written on its
		// own.
		map.put("footer", new JacksonJsoner.FieldInfo<SimpleQuestionPopupState, String>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				item.footer = jp.getValueAsString();
				if (item.footer != null) {
					item.footer = item.footer.intern();
				}
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.footer = parcel.readString();
				if (item.footer != null) {
					item.footer = item.footer.intern();
				}
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeString(item.footer);
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.footer = item_old.footer;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.footer";
			}
		});
		// Same one-byte boolean encoding; only a stored 1 restores true.
		map.put("hasAccentSubtitle", new JacksonJsoner.FieldInfoBoolean<SimpleQuestionPopupState>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				item.hasAccentSubtitle = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.hasAccentSubtitle = parcel.readByte() == 1;
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeByte((byte) (item.hasAccentSubtitle ? 1 : 0));
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.hasAccentSubtitle = item_old.hasAccentSubtitle;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.hasAccentSubtitle";
			}
		});
		// hasActionIcon is stored separately from actionIconId and actionIconAlign; clearing the
		// flag does not reset either of those fields.
		map.put("hasActionIcon", new JacksonJsoner.FieldInfoBoolean<SimpleQuestionPopupState>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				item.hasActionIcon = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.hasActionIcon = parcel.readByte() == 1;
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeByte((byte) (item.hasActionIcon ? 1 : 0));
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.hasActionIcon = item_old.hasActionIcon;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.hasActionIcon";
			}
		});
		// Same boolean pattern as accentButtonVisible.
		map.put("hasBackButton", new JacksonJsoner.FieldInfoBoolean<SimpleQuestionPopupState>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				item.hasBackButton = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.hasBackButton = parcel.readByte() == 1;
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeByte((byte) (item.hasBackButton ? 1 : 0));
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.hasBackButton = item_old.hasBackButton;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.hasBackButton";
			}
		});
		// hasBackgroundImage does not affect the backgroundImage int registered earlier.
		map.put("hasBackgroundImage", new JacksonJsoner.FieldInfoBoolean<SimpleQuestionPopupState>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				item.hasBackgroundImage = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.hasBackgroundImage = parcel.readByte() == 1;
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeByte((byte) (item.hasBackgroundImage ? 1 : 0));
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.hasBackgroundImage = item_old.hasBackgroundImage;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.hasBackgroundImage";
			}
		});
		// Same boolean pattern; a Parcel byte other than 1 restores false.
		map.put("hasDefaultSubtitle", new JacksonJsoner.FieldInfoBoolean<SimpleQuestionPopupState>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				item.hasDefaultSubtitle = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.hasDefaultSubtitle = parcel.readByte() == 1;
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeByte((byte) (item.hasDefaultSubtitle ? 1 : 0));
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.hasDefaultSubtitle = item_old.hasDefaultSubtitle;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.hasDefaultSubtitle";
			}
		});
		// Same boolean pattern; independent of the description String.
		map.put("hasDescription", new JacksonJsoner.FieldInfoBoolean<SimpleQuestionPopupState>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				item.hasDescription = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.hasDescription = parcel.readByte() == 1;
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeByte((byte) (item.hasDescription ? 1 : 0));
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.hasDescription = item_old.hasDescription;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.hasDescription";
			}
		});
		// Same boolean pattern; independent of detailTitle and items.
		map.put("hasDetail", new JacksonJsoner.FieldInfoBoolean<SimpleQuestionPopupState>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				item.hasDetail = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.hasDetail = parcel.readByte() == 1;
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeByte((byte) (item.hasDetail ? 1 : 0));
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.hasDetail = item_old.hasDetail;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.hasDetail";
			}
		});
		// Same boolean pattern; independent of the footer String.
		map.put("hasFooter", new JacksonJsoner.FieldInfoBoolean<SimpleQuestionPopupState>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				item.hasFooter = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.hasFooter = parcel.readByte() == 1;
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeByte((byte) (item.hasFooter ? 1 : 0));
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.hasFooter = item_old.hasFooter;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.hasFooter";
			}
		});
		// Same boolean pattern; independent of the singleIconDetailItems array.
		map.put("hasIconsDetail", new JacksonJsoner.FieldInfoBoolean<SimpleQuestionPopupState>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				item.hasIconsDetail = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.hasIconsDetail = parcel.readByte() == 1;
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeByte((byte) (item.hasIconsDetail ? 1 : 0));
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.hasIconsDetail = item_old.hasIconsDetail;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.hasIconsDetail";
			}
		});
		// Same boolean pattern as accentButtonVisible; the value is kept exactly as read, with no
		// inversion.
		map.put("hasNotCloseButton", new JacksonJsoner.FieldInfoBoolean<SimpleQuestionPopupState>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				item.hasNotCloseButton = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.hasNotCloseButton = parcel.readByte() == 1;
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeByte((byte) (item.hasNotCloseButton ? 1 : 0));
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.hasNotCloseButton = item_old.hasNotCloseButton;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.hasNotCloseButton";
			}
		});
		// Same boolean pattern; the last of the thirteen flags.
		map.put("hasNotificationIcon", new JacksonJsoner.FieldInfoBoolean<SimpleQuestionPopupState>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				item.hasNotificationIcon = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.hasNotificationIcon = parcel.readByte() == 1;
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeByte((byte) (item.hasNotificationIcon ? 1 : 0));
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.hasNotificationIcon = item_old.hasNotificationIcon;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.hasNotificationIcon";
			}
		});
		// Array handler pattern, shared by items and singleIconDetailItems: the element class is
		// passed to every read, write and clone so that elements are handled as DetailItemState.
		map.put("items", new JacksonJsoner.FieldInfo<SimpleQuestionPopupState, DetailItemState[]>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				// readArray's result is turned into a typed array. A zero-length array tells
				// toArray the element type, and toArray then allocates one of the right length;
				// for example, three parsed elements give a DetailItemState[3], and none give an
				// empty array rather than null.
				item.items = JacksonJsoner.readArray(jp, node, DetailItemState.class).toArray(new DetailItemState[0]);
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				// Must stay paired with Serializer.writeArray below, with the same element class
				// on both sides.
				item.items = Serializer.readArray(parcel, DetailItemState.class);
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				// The element class is given here as well, so the write and the read above agree
				// on how elements are encoded.
				Serializer.writeArray(parcel, item.items, DetailItemState.class);
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				// Unlike the scalar, String and enum fields, arrays are passed through
				// Copier.cloneArray instead of having item_old's reference assigned directly.
				item.items = Copier.cloneArray(item_old.items, DetailItemState.class);
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.items";
			}
		});
		// Same array pattern as items, with SingleIconDetailItemState as the element class.
		map.put("singleIconDetailItems", new JacksonJsoner.FieldInfo<SimpleQuestionPopupState, SingleIconDetailItemState[]>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				// Same conversion as items: the parsed collection becomes a
				// SingleIconDetailItemState array of matching length, and an empty one when
				// nothing was parsed.
				item.singleIconDetailItems = JacksonJsoner.readArray(jp, node, SingleIconDetailItemState.class).toArray(new SingleIconDetailItemState[0]);
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.singleIconDetailItems = Serializer.readArray(parcel, SingleIconDetailItemState.class);
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				// The element class must match the one used by Serializer.readArray above.
				Serializer.writeArray(parcel, item.singleIconDetailItems, SingleIconDetailItemState.class);
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				// Goes through Copier.cloneArray with the element class, as items does.
				item.singleIconDetailItems = Copier.cloneArray(item_old.singleIconDetailItems, SingleIconDetailItemState.class);
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.singleIconDetailItems";
			}
		});
		// Same String pattern as accentButtonTitle; subtitle is unrelated to the hasAccentSubtitle
		// and hasDefaultSubtitle flags in this map.
		map.put("subtitle", new JacksonJsoner.FieldInfo<SimpleQuestionPopupState, String>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				item.subtitle = jp.getValueAsString();
				if (item.subtitle != null) {
					item.subtitle = item.subtitle.intern();
				}
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.subtitle = parcel.readString();
				if (item.subtitle != null) {
					item.subtitle = item.subtitle.intern();
				}
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeString(item.subtitle);
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.subtitle = item_old.subtitle;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.subtitle";
			}
		});
		// Same enum pattern as actionIconAlign, using ContentTextAlign.
		map.put("textAlign", new JacksonJsoner.FieldInfo<SimpleQuestionPopupState, ContentTextAlign>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				// The JSON text is converted against ContentTextAlign.class, which must match the
				// field's declared type.
				item.textAlign = JacksonJsoner.readEnum(jp.getValueAsString(), ContentTextAlign.class);
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.textAlign = Serializer.readEnum(parcel, ContentTextAlign.class);
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				// Serializer writes the constant, and Serializer.readEnum above restores it using
				// the same class.
				Serializer.writeEnum(parcel, item.textAlign);
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.textAlign = item_old.textAlign;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.textAlign";
			}
		});
		// Same String pattern as accentButtonTitle; the last of the 28 entries.
		map.put("title", new JacksonJsoner.FieldInfo<SimpleQuestionPopupState, String>() {

			@Override
			public void read(SimpleQuestionPopupState item, JsonParser jp, JsonNode node) throws IOException {
				// A JSON null leaves title null; any other value is interned below.
				item.title = jp.getValueAsString();
				if (item.title != null) {
					item.title = item.title.intern();
				}
			}

			@Override
			public void read(SimpleQuestionPopupState item, Parcel parcel) {
				item.title = parcel.readString();
				if (item.title != null) {
					item.title = item.title.intern();
				}
			}

			@Override
			public void write(SimpleQuestionPopupState item, Parcel parcel) {
				parcel.writeString(item.title);
			}

			@Override
			public void clone(SimpleQuestionPopupState item, SimpleQuestionPopupState item_old) {
				item.title = item_old.title;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.SimpleQuestionPopupState.title";
			}
		});
	}
}
