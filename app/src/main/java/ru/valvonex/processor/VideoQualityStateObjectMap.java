/*
 * Registers a single accessor for the title field of VideoQualityState that reads it from JSON or
 * a Parcel, writes it to a Parcel and copies it between instances, while create and createArray
 * produce new instances and arrays.
 */
package ru.valvonex.processor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Map;

import ru.valvonex.mapping.IFieldInfo;
import ru.valvonex.mapping.JacksonJsoner.FieldInfo;
import ru.valvonex.mapping.ObjectMap;
import ru.valvonex.mapping.Parcel;
import ru.valvonex.models.screen.state.VideoQualityState;

public final class VideoQualityStateObjectMap extends ObjectMap<String, IFieldInfo>{
	/**
	 * Always returns a new VideoQualityState, whatever cl is.
	 */
	@Override
	public <T> T create(Class<T> cl) {
		return (T) new VideoQualityState();
	}
	
	public <T> T[] createArray(int size) {
		return (T[]) new VideoQualityState[size];
	}
	
	@Override
	public void fill(Map fillMap) {
		fillMap.put("title", new FieldInfo<VideoQualityState, String>() {
			@Override
			public void read(VideoQualityState object, JsonParser jp, JsonNode ob) throws IOException {
				object.title = jp.getValueAsString();
				// Non-null titles are interned, so equal titles share one String instance; null
				// passes through unchanged in both read paths.
				if (object.title != null) object.title = object.title.intern();
			}
			
			@Override
			public void read(VideoQualityState object, Parcel parcel) {
				object.title = parcel.readString();
				if (object.title != null) object.title = object.title.intern();
			}
			
			@Override
			public void write(VideoQualityState object, Parcel parcel) {
				parcel.writeString(object.title);
			}
			
			public void clone(VideoQualityState object, VideoQualityState otherObject) {
				// A reference copy suffices because String is immutable.
				object.title = otherObject.title;
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.VideoQualityState.title";
			}
		});
	}
	
	public int getCurrentVersion() {
		return 1195259493;
	}
	
}
