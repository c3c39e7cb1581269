/*
 * Handles the fields of PurchasesRecyclerState: an array of PurchaseItemState, a nested
 * UserlistMotivationState and a boolean flag. The array and the nested object are not read field
 * by field here. They go through JacksonJsoner, Serializer and Copier with their class tokens, so
 * each element or value is handled by the mapping registered for that class, such as
 * PurchaseItemStateObjectMap for the items. The flag uses the same single-byte Parcel encoding as
 * the other boolean fields.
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
import ru.valvonex.models.screen.state.PurchaseItemState;
import ru.valvonex.models.screen.state.PurchasesRecyclerState;
import ru.valvonex.models.screen.state.UserlistMotivationState;

public final class PurchasesRecyclerStateObjectMap extends ObjectMap<String, IFieldInfo> {

	/**
	 * clazz is unused, and every call returns a new PurchasesRecyclerState cast unchecked to T.
	 */
	@Override
	public <T> T create(Class<T> clazz) {
		return (T)new PurchasesRecyclerState();
	}

	/**
	 * The elements start as null, and a negative size throws NegativeArraySizeException.
	 */
	@Override
	public <T> T[] createArray(int size) {
		return (T[])new PurchasesRecyclerState[size];
	}

	@Override
	public void fill(Map map) {
		map.put("itemStates", new JacksonJsoner.FieldInfo<PurchasesRecyclerState, PurchaseItemState[]>() {
			@Override
			public void read(PurchasesRecyclerState object, JsonParser jp, JsonNode rootNode) throws IOException {
				// readArray's result is turned into a typed array by toArray with a zero-length
				// array, which allocates one of the exact size. Three JSON elements give an array
				// of length 3.
				object.itemStates = JacksonJsoner.readArray(jp, rootNode, PurchaseItemState.class).toArray(new PurchaseItemState[0]);
			}

			@Override
			public void read(PurchasesRecyclerState object, Parcel parcel) {
				// The Parcel side uses Serializer.readArray with the same element class that the
				// write below passes.
				object.itemStates = Serializer.readArray(parcel, PurchaseItemState.class);
			}

			@Override
			public void write(PurchasesRecyclerState object, Parcel parcel) {
				// Writes the array with the PurchaseItemState class token, matching readArray
				// above.
				Serializer.writeArray(parcel, object.itemStates, PurchaseItemState.class);
			}

			@Override
			public void clone(PurchasesRecyclerState to, PurchasesRecyclerState from) {
				// The array is copied through Copier.cloneArray rather than by sharing the
				// reference.
				to.itemStates = Copier.cloneArray(from.itemStates, PurchaseItemState.class);
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.PurchasesRecyclerState.itemStates";
			}
		});
		map.put("motivationState", new JacksonJsoner.FieldInfo<PurchasesRecyclerState, UserlistMotivationState>() {
			@Override
			public void read(PurchasesRecyclerState object, JsonParser jp, JsonNode rootNode) throws IOException {
				// The nested object is read through readObject with its class token, like itemType
				// in the screen init data.
				object.motivationState = JacksonJsoner.readObject(jp, rootNode, UserlistMotivationState.class);
			}

			@Override
			public void read(PurchasesRecyclerState object, Parcel parcel) {
				object.motivationState = Serializer.read(parcel, UserlistMotivationState.class);
			}

			@Override
			public void write(PurchasesRecyclerState object, Parcel parcel) {
				Serializer.write(parcel, object.motivationState, UserlistMotivationState.class);
			}

			@Override
			public void clone(PurchasesRecyclerState to, PurchasesRecyclerState from) {
				// A Copier.cloneObject result is assigned rather than the source reference.
				to.motivationState = Copier.cloneObject(from.motivationState, UserlistMotivationState.class);
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.PurchasesRecyclerState.motivationState";
			}
		});
		map.put("showStub", new JacksonJsoner.FieldInfoBoolean<PurchasesRecyclerState>() {
			@Override
			public void read(PurchasesRecyclerState object, JsonParser jp, JsonNode rootNode) throws IOException {
				object.showStub = JacksonJsoner.tryParseBoolean(jp);
			}

			@Override
			public void read(PurchasesRecyclerState object, Parcel parcel) {
				// Only a stored 1 reads as true; 0 or any other byte gives false.
				object.showStub = parcel.readByte() == 1;
			}

			@Override
			public void write(PurchasesRecyclerState object, Parcel parcel) {
				parcel.writeByte(object.showStub ? (byte) 1 : (byte) 0);
			}

			@Override
			public void clone(PurchasesRecyclerState to, PurchasesRecyclerState from) {
				to.showStub = from.showStub;
			}

			@Override
			public String getName() {
				return "ru.valvonex.models.screen.state.PurchasesRecyclerState.showStub";
			}
		});

	}

	/**
	 * A fixed constant returned on every call; this class neither derives it nor checks it.
	 */
	@Override
	public int getCurrentVersion() {
		return 1302140007;
	}
}
