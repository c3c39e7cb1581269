package ru.valvonex.mapi;

import android.content.Context;

import ru.valvonex.mapping.Copier;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.Serializer;
import ru.valvonex.models.response.ErrorObject;
import ru.valvonex.processor.EnumTokensMapFiller;
import ru.valvonex.processor.UniqueFieldsMapFiller;
import ru.valvonex.processor.ValueMapFiller;
import ru.valvonex.statistics.StatisticsLayer;
import ru.valvonex.tools.EventBus;
import ru.valvonex.tools.PreferencesManager;

/**
 * Host part: what IviSdk.init sets up for the library's API — event bus, preferences, mapping, the
 * session checker and the session provider — done as IviSdk does it, because IviSdk can't be built
 * before the library's player.
 */
public final class SdkApiSetUp {
    /** The session the provider gives, as IviSdk.setCurrentSession sets it. */
    static volatile String sCurrentSession;

    private SdkApiSetUp() {
    }

    static void init(Context context) {
        EventBus.initInstance(context, new EventBus.ModelLayerInterface[]{new StatisticsLayer()});
        PreferencesManager.initInstance(context);
        initMapping();
        IviHttpRequester.setSessionChecker((error, sid, listener) -> {
            if (error == null) return;
            final RequestRetrier.MapiError mapiError = IviHttpRequester.getMapiError(error.code);
            if (listener != null && mapiError != RequestRetrier.MapiError.NO_ERROR) {
                listener.onError(mapiError, new ErrorObject(error.message));
            }
        });
        Requester.sSessionProvider = new Requester.UserSessionProvider() {
            @Override
            public String provideSession() {
                return sCurrentSession;
            }

            @Override
            public String provideMasterSession() {
                return sCurrentSession;
            }
        };
    }

    /** The mapping part: the processor's maps handed to the copier, the JSON mapper and the serializer. */
    public static void initMapping() {
        final ValueMapFiller valueMapFiller = new ValueMapFiller();
        Copier.setValueMap(valueMapFiller);
        JacksonJsoner.setValueMap(valueMapFiller);
        JacksonJsoner.setEnumTokenMap(new EnumTokensMapFiller());
        final UniqueFieldsMapFiller uniqueFieldsMapFiller = new UniqueFieldsMapFiller();
        JacksonJsoner.setUniqueFieldsMap(uniqueFieldsMapFiller);
        Serializer.setUniqueFieldsMap(uniqueFieldsMapFiller);
        Serializer.setValueMap(valueMapFiller);
    }

    static void deInit() {
        EventBus.deInitialize();
        sCurrentSession = null;
    }
}
