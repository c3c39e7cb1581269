/*
 * Maps the two fields of VideosRecyclerState, an int index and an array of CollectionItemState, to
 * accessors for JSON reading, Parcel reading and writing, and copying. The int goes through
 * primitive readInt/writeInt. The array is handed to the shared readArray, writeArray and
 * cloneArray helpers together with CollectionItemState.class, which names the element type.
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
import ru.valvonex.models.screen.state.CollectionItemState;
import ru.valvonex.models.screen.state.VideosRecyclerState;

public final class VideosRecyclerStateObjectMap extends ObjectMap<String, IFieldInfo>{
	@Override
	public <T> T create(Class<T> cl) {
		return (T) new VideosRecyclerState();
	}
	
	public <T> T[] createArray(int size) {
		return (T[]) new VideosRecyclerState[size];
	}
	
	@Override
	public void fill(Map fillMap) {
		fillMap.put("currentItemVisibleIndex", new FieldInfoInt<VideosRecyclerState>() {
			@Override
			public void read(VideosRecyclerState object, JsonParser jp, JsonNode ob) throws IOException {
				// Whatever tryParseInteger yields for the current token becomes the index; readInt
				// and writeInt below keep the same int encoding in both directions.
				object.currentItemVisibleIndex = JacksonJsoner.tryParseInteger(jp);
			}
			
			@Override
			public void read(VideosRecyclerState object, Parcel parcel) {
				object.currentItemVisibleIndex = parcel.readInt();
			}
			
			@Override
			public void write(VideosRecyclerState object, Parcel parcel) {
				parcel.writeInt(object.currentItemVisibleIndex);
			}
			
			public void clone(VideosRecyclerState object, VideosRecyclerState otherObject) {
				object.currentItemVisibleIndex = otherObject.currentItemVisibleIndex;
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.VideosRecyclerState.currentItemVisibleIndex";
			}
		});
		fillMap.put("items", new FieldInfo<VideosRecyclerState, CollectionItemState[]>() {
			@Override
			public void read(VideosRecyclerState object, JsonParser jp, JsonNode ob) throws IOException {
				ArrayList<CollectionItemState> __items = JacksonJsoner.readArray(jp, ob, CollectionItemState.class);
				// JSON arrays arrive as an ArrayList. toArray with a zero-length
				// CollectionItemState array allocates a correctly typed array of the list's size,
				// so three parsed items give a CollectionItemState[3].
				object.items = __items.toArray(new CollectionItemState[0]);
			}
			
			@Override
			public void read(VideosRecyclerState object, Parcel parcel) {
				object.items = Serializer.readArray(parcel, CollectionItemState.class);
			}
			
			public void write(VideosRecyclerState object, Parcel parcel) {
				Serializer.writeArray(parcel, object.items, CollectionItemState.class);
			}
			
			public void clone(VideosRecyclerState object, VideosRecyclerState otherObject) {
				// Unlike the String copies in the other maps, the array goes through
				// Copier.cloneArray instead of assigning otherObject's reference directly.
				object.items = Copier.cloneArray(otherObject.items, CollectionItemState.class);
			}
			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.VideosRecyclerState.items";
			}
		});
	}
	
	public int getCurrentVersion() {
		return 1152779353;
	}
	
}
