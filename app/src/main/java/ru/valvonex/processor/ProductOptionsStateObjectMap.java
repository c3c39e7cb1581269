/*
 * Maps the single subscriptionOptions array of ProductOptionsState across JSON reading, Parcel
 * reading and writing, and cloning. fill registers one handler under that key. create, createArray
 * and getCurrentVersion give the mapping layer new instances, typed arrays and a fixed version
 * number.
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
import ru.valvonex.models.screen.state.ProductOptionsState;

public final class ProductOptionsStateObjectMap extends ObjectMap<String, IFieldInfo> {
    @Override public <T> T create(Class<T> cl) { return (T) new ProductOptionsState(); }
    @Override
    public <T> T[] createArray(int size) { return (T[]) new ProductOptionsState[size]; }
    @Override public int getCurrentVersion() { return 1415414392; }

    @Override
    public void fill(Map map) {
        map.put("subscriptionOptions", new JacksonJsoner.FieldInfo<ProductOptionsState, ProductOptionsState.SubscriptionOption[]>() {

            @Override
            public void read(ProductOptionsState obj, JsonParser jp, JsonNode parent) throws IOException {
                // The result of readArray is copied into a new SubscriptionOption array. Passing a
                // zero-length array lets toArray size the result itself, so an empty JSON list
                // gives an empty array.
                obj.subscriptionOptions = JacksonJsoner.readArray(jp, parent, ProductOptionsState.SubscriptionOption.class).toArray(new ProductOptionsState.SubscriptionOption[]{});
            }

            @Override
            public void read(ProductOptionsState obj, Parcel in) {
                // The element class is passed so Serializer can rebuild each option; the write
                // below must use the same class for the Parcel to stay in step.
                obj.subscriptionOptions = Serializer.readArray(in, ProductOptionsState.SubscriptionOption.class);
            }

            @Override
            public void write(ProductOptionsState obj, Parcel out) {
                Serializer.writeArray(out, obj.subscriptionOptions, ProductOptionsState.SubscriptionOption.class);
            }

            @Override
            public void clone(ProductOptionsState to, ProductOptionsState from) {
                // Uses Copier.cloneArray with the element class instead of sharing the source
                // array reference. How each option is copied is left to Copier.
                to.subscriptionOptions = Copier.cloneArray(from.subscriptionOptions, ProductOptionsState.SubscriptionOption.class);
            }

            @Override
            public String getName() { return "ru.valvonex.models.screen.state.ProductOptionsState.subscriptionOptions"; }
        });

    }

}
