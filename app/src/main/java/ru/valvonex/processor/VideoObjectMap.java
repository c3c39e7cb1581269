/*
 * Binds each JSON key of a Video to an accessor object that handles one field. fill puts one
 * anonymous FieldInfo per key into the map it receives. Each entry reads its field from a Jackson
 * parser, reads it from or writes it to a Parcel, copies it from another Video, and reports a
 * qualified name. String fields are read as text and interned, int fields use tryParseInteger and
 * readInt/writeInt, and boolean fields use tryParseBoolean and a single byte. An entry's Parcel
 * read has to decode exactly what its write encodes. create and createArray make new Video
 * instances and Video arrays for callers of the map.
 */
package ru.valvonex.processor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Map;

import ru.valvonex.mapping.IFieldInfo;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.JacksonJsoner.FieldInfo;
import ru.valvonex.mapping.JacksonJsoner.FieldInfoBoolean;
import ru.valvonex.mapping.JacksonJsoner.FieldInfoInt;
import ru.valvonex.mapping.ObjectMap;
import ru.valvonex.mapping.Parcel;
import ru.valvonex.models.content.Video;

public final class VideoObjectMap extends ObjectMap<String, IFieldInfo>{
	/**
	 * Ignores cl and always builds a Video. Because of erasure the unchecked cast checks nothing
	 * here, so a caller expecting another type only fails with ClassCastException where it uses
	 * the result.
	 */
	@Override
	public <T> T create(Class<T> cl) {
		return (T) new Video();
	}
	
	/**
	 * Gives an array of size null slots whose runtime type is Video[]; a negative size throws
	 * NegativeArraySizeException.
	 */
	public <T> T[] createArray(int size) {
		return (T[]) new Video[size];
	}
	
	/**
	 * Registers twelve entries keyed by JSON property name; under Map.put, a key already present
	 * has its entry replaced.
	 */
	@Override
	public void fill(Map fillMap) {
		fillMap.put("best_watch_before", new FieldInfo<Video, String>() {
			@Override
			public void read(Video object, JsonParser jp, JsonNode ob) throws IOException {
				// getValueAsString can return null, for example on a JSON null token, which is why
				// the next line guards before interning.
				object.best_watch_before = jp.getValueAsString();
				// intern swaps the text for the pooled canonical String, so Videos that read equal
				// values, say two episodes with the same best_watch_before, end up sharing one
				// instance. Calling intern on null would throw NullPointerException.
				if (object.best_watch_before != null) object.best_watch_before = object.best_watch_before.intern();
			}
			
			@Override
			public void read(Video object, Parcel parcel) {
				// Mirrors writeString below and applies the same null guard and interning as the
				// JSON path, so both sources leave the field in the same form.
				object.best_watch_before = parcel.readString();
				if (object.best_watch_before != null) object.best_watch_before = object.best_watch_before.intern();
			}
			
			@Override
			public void write(Video object, Parcel parcel) {
				parcel.writeString(object.best_watch_before);
			}
			
			// A reference copy is enough: String is immutable, so neither Video can change the
			// other's value through it.
			public void clone(Video object, Video otherObject) {
				object.best_watch_before = otherObject.best_watch_before;
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.content.Video.best_watch_before";
			}
		});
		fillMap.put("compilation", new FieldInfoInt<Video>() {
			@Override
			public void read(Video object, JsonParser jp, JsonNode ob) throws IOException {
				// The int fields store whatever tryParseInteger returns for the current token and
				// have no null state.
				object.compilation = JacksonJsoner.tryParseInteger(jp);
			}
			
			@Override
			public void read(Video object, Parcel parcel) {
				// readInt here and writeInt below must keep the same width; changing one side
				// alone would make a round trip return a different number.
				object.compilation = parcel.readInt();
			}
			
			@Override
			public void write(Video object, Parcel parcel) {
				parcel.writeInt(object.compilation);
			}
			
			public void clone(Video object, Video otherObject) {
				object.compilation = otherObject.compilation;
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.content.Video.compilation";
			}
		});
		fillMap.put("compilation_title", new FieldInfo<Video, String>() {
			@Override
			public void read(Video object, JsonParser jp, JsonNode ob) throws IOException {
				object.compilation_title = jp.getValueAsString();
				if (object.compilation_title != null) object.compilation_title = object.compilation_title.intern();
			}
			
			@Override
			public void read(Video object, Parcel parcel) {
				object.compilation_title = parcel.readString();
				if (object.compilation_title != null) object.compilation_title = object.compilation_title.intern();
			}
			
			@Override
			public void write(Video object, Parcel parcel) {
				parcel.writeString(object.compilation_title);
			}
			
			public void clone(Video object, Video otherObject) {
				object.compilation_title = otherObject.compilation_title;
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.content.Video.compilation_title";
			}
		});
		fillMap.put("credits_begin_time", new FieldInfoInt<Video>() {
			@Override
			public void read(Video object, JsonParser jp, JsonNode ob) throws IOException {
				object.credits_begin_time = JacksonJsoner.tryParseInteger(jp);
			}
			
			@Override
			public void read(Video object, Parcel parcel) {
				object.credits_begin_time = parcel.readInt();
			}
			
			@Override
			public void write(Video object, Parcel parcel) {
				parcel.writeInt(object.credits_begin_time);
			}
			
			public void clone(Video object, Video otherObject) {
				object.credits_begin_time = otherObject.credits_begin_time;
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.content.Video.credits_begin_time";
			}
		});
		fillMap.put("episode", new FieldInfoInt<Video>() {
			@Override
			public void read(Video object, JsonParser jp, JsonNode ob) throws IOException {
				object.episode = JacksonJsoner.tryParseInteger(jp);
			}
			
			@Override
			public void read(Video object, Parcel parcel) {
				object.episode = parcel.readInt();
			}
			
			@Override
			public void write(Video object, Parcel parcel) {
				parcel.writeInt(object.episode);
			}
			
			public void clone(Video object, Video otherObject) {
				object.episode = otherObject.episode;
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.content.Video.episode";
			}
		});
		fillMap.put("finished", new FieldInfoBoolean<Video>() {
			@Override
			public void read(Video object, JsonParser jp, JsonNode ob) throws IOException {
				// Booleans come from tryParseBoolean on the JSON side and travel through a Parcel
				// as one byte.
				object.finished = JacksonJsoner.tryParseBoolean(jp);
			}
			
			@Override
			public void read(Video object, Parcel parcel) {
				// Only the byte 1 decodes as true. write emits 1 for true and 0 for false, so true
				// goes to 1 and back to true, while any other byte, such as 2, reads back as
				// false.
				object.finished = parcel.readByte() == 1;
			}
			
			@Override
			public void write(Video object, Parcel parcel) {
				parcel.writeByte((byte) (object.finished ? 1:0));
			}
			
			public void clone(Video object, Video otherObject) {
				object.finished = otherObject.finished;
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.content.Video.finished";
			}
		});
		fillMap.put("is_virtual_season", new FieldInfoBoolean<Video>() {
			@Override
			public void read(Video object, JsonParser jp, JsonNode ob) throws IOException {
				// The key is is_virtual_season while the Java field is isVirtualSeason; fill and
				// getName both use the key form.
				object.isVirtualSeason = JacksonJsoner.tryParseBoolean(jp);
			}
			
			@Override
			public void read(Video object, Parcel parcel) {
				object.isVirtualSeason = parcel.readByte() == 1;
			}
			
			@Override
			public void write(Video object, Parcel parcel) {
				parcel.writeByte((byte) (object.isVirtualSeason ? 1:0));
			}
			
			public void clone(Video object, Video otherObject) {
				object.isVirtualSeason = otherObject.isVirtualSeason;
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.content.Video.is_virtual_season";
			}
		});
		fillMap.put("purchased", new FieldInfoBoolean<Video>() {
			@Override
			public void read(Video object, JsonParser jp, JsonNode ob) throws IOException {
				object.purchased = JacksonJsoner.tryParseBoolean(jp);
			}
			
			@Override
			public void read(Video object, Parcel parcel) {
				object.purchased = parcel.readByte() == 1;
			}
			
			@Override
			public void write(Video object, Parcel parcel) {
				parcel.writeByte((byte) (object.purchased ? 1:0));
			}
			
			public void clone(Video object, Video otherObject) {
				object.purchased = otherObject.purchased;
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.content.Video.purchased";
			}
		});
		fillMap.put("season", new FieldInfoInt<Video>() {
			@Override
			public void read(Video object, JsonParser jp, JsonNode ob) throws IOException {
				object.season = JacksonJsoner.tryParseInteger(jp);
			}
			
			@Override
			public void read(Video object, Parcel parcel) {
				object.season = parcel.readInt();
			}
			
			@Override
			public void write(Video object, Parcel parcel) {
				parcel.writeInt(object.season);
			}
			
			public void clone(Video object, Video otherObject) {
				object.season = otherObject.season;
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.content.Video.season";
			}
		});
		// This key is registered in camelCase as seasonId, unlike the snake_case keys around it,
		// so only that exact spelling is present as a key in the map.
		fillMap.put("seasonId", new FieldInfoInt<Video>() {
			@Override
			public void read(Video object, JsonParser jp, JsonNode ob) throws IOException {
				object.seasonId = JacksonJsoner.tryParseInteger(jp);
			}
			
			@Override
			public void read(Video object, Parcel parcel) {
				object.seasonId = parcel.readInt();
			}
			
			@Override
			public void write(Video object, Parcel parcel) {
				parcel.writeInt(object.seasonId);
			}
			
			public void clone(Video object, Video otherObject) {
				object.seasonId = otherObject.seasonId;
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.content.Video.seasonId";
			}
		});
		fillMap.put("season_title", new FieldInfo<Video, String>() {
			@Override
			public void read(Video object, JsonParser jp, JsonNode ob) throws IOException {
				object.season_title = jp.getValueAsString();
				if (object.season_title != null) object.season_title = object.season_title.intern();
			}
			
			@Override
			public void read(Video object, Parcel parcel) {
				object.season_title = parcel.readString();
				if (object.season_title != null) object.season_title = object.season_title.intern();
			}
			
			@Override
			public void write(Video object, Parcel parcel) {
				parcel.writeString(object.season_title);
			}
			
			public void clone(Video object, Video otherObject) {
				object.season_title = otherObject.season_title;
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.content.Video.season_title";
			}
		});
		fillMap.put("watch_time", new FieldInfoInt<Video>() {
			@Override
			public void read(Video object, JsonParser jp, JsonNode ob) throws IOException {
				object.watch_time = JacksonJsoner.tryParseInteger(jp);
			}
			
			@Override
			public void read(Video object, Parcel parcel) {
				object.watch_time = parcel.readInt();
			}
			
			@Override
			public void write(Video object, Parcel parcel) {
				parcel.writeInt(object.watch_time);
			}
			
			public void clone(Video object, Video otherObject) {
				object.watch_time = otherObject.watch_time;
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.content.Video.watch_time";
			}
		});
	}
	
	/**
	 * Returns a fixed constant that does not change with the entries fill registers.
	 */
	public int getCurrentVersion() {
		return 87283601;
	}
	
}
