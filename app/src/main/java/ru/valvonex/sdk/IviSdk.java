/*
 * Keeps the SDK's process-wide settings in static fields and connects shared services. init must
 * run before other SDK use: it initialises each model layer, starts EventBus and
 * PreferencesManager, installs the shared mapping tables, the logger, the non-fatal handler, the
 * session checker and the session provider. It runs only once until deInit clears the flag.
 * Setters such as setCurrentSession and setVendorId only write static fields, and the installed
 * hooks read those fields on each call, so the setters may be called before or after init.
 */
package ru.valvonex.sdk;

import android.content.Context;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.valvonex.auth.UserController;
import ru.valvonex.auth.UserControllerImpl;
import ru.valvonex.db.Database;
import ru.valvonex.db.DatabaseLogger;
import ru.valvonex.logging.L;
import ru.valvonex.logging.applog.AppLogger;
import ru.valvonex.mapi.IviHttpRequester;
import ru.valvonex.mapi.RequestRetrier;
import ru.valvonex.mapi.Requester;
import ru.valvonex.mapi.light.BaseIviJsonRpc;
import ru.valvonex.mapping.Copier;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.Serializer;
import ru.valvonex.models.LogMode;
import ru.valvonex.models.response.ErrorObject;
import ru.valvonex.models.user.User;
import ru.valvonex.player.adapter.MediaAdapterRegistry;
import ru.valvonex.processor.EnumTokensMapFiller;
import ru.valvonex.processor.UniqueFieldsMapFiller;
import ru.valvonex.processor.ValueMapFiller;
import ru.valvonex.statistics.StatisticsLayer;
import ru.valvonex.tools.EventBus;
import ru.valvonex.tools.PreferencesManager;
import ru.valvonex.tools.SingleCookieStore;
import ru.valvonex.utils.Assert;

@SuppressWarnings("weaker access")
public class IviSdk {
    private static final String PREF_TARGET_DOWNLOADS_DIRECTORY = "pref_target_downloads_directory";

    private static boolean sIsAdvSupported;

    /**
     * Guards init so its body runs only once; deInit sets it back to false so that init can run
     * again.
     */
    private static final AtomicBoolean IS_INITED = new AtomicBoolean();

    private static final String VENDOR_ID_TELE2 = "tele2";
    /**
     * Appended to the vendor id when it is stored, so setVendorId("abc") makes getVendorId()
     * return "abc=1".
     */
    private static final String VENDOR_ACTIVE = "=1";

    /**
     * Stays null until setCurrentSession is called; the session provider installed by init returns
     * whatever this holds at the moment it is called.
     */
    private static String sCurrentSession = null;
    private static int sAppVersion = 0;
    private static String sVendorId = null;
    private static int sSplashResId = 0;

    public static void setCurrentSession(String sessionId) {
        sCurrentSession = sessionId;
    }

    public static void setAppVersion(int appVersion) {
        sAppVersion = appVersion;
        IviPlayerRequester.sAppVersion = appVersion;
    }

    public static void setPlayerLoggerPriority(int priority) {
        L.PRIORITY = priority;
    }

    /**
     * Init sdk's resources. This method is necessary for using sdk functionality!
     *
     * @param context application or activity context.
     */
    public static void init(Context context) {
        // These three settings are applied on every call, including repeated calls that skip the
        // guarded block below.
        AppLogger.sEnableLogging = true;
        L.isLoging = true;
        setPlayerLoggerPriority(0);

        // compareAndSet lets only the first caller run the setup, even when several threads call
        // at once; every later call returns after the settings above.
        if (IS_INITED.compareAndSet(false, true)) {
            final EventBus.ModelLayerInterface[] models = SdkModelLayers.MODEL_LAYERS;
            for (int i = 0; i < models.length; i++) {
                // A layer whose init throws is caught and passed to L.e, and it is still handed to
                // EventBus, so one failing layer does not stop the others.
                try {
                    models[i].init(context);
                } catch (Throwable ex) {
                    L.e(new Object[]{ex});
                }
            }
            EventBus.initInstance(context, models);
            PreferencesManager.initInstance(context);
            IviPlayerJsonRpc.init();
            // One ValueMapFiller instance is shared by Copier, JacksonJsoner and Serializer, so
            // all three use the same table; the UniqueFieldsMapFiller below is shared the same
            // way.
            final ValueMapFiller valueMapFiller = new ValueMapFiller();
            Copier.setValueMap(valueMapFiller);
            JacksonJsoner.setValueMap(valueMapFiller);
            JacksonJsoner.setEnumTokenMap(new EnumTokensMapFiller());
            final UniqueFieldsMapFiller uniqueFieldsMapFiller = new UniqueFieldsMapFiller();
            JacksonJsoner.setUniqueFieldsMap(uniqueFieldsMapFiller);
            Serializer.setUniqueFieldsMap(uniqueFieldsMapFiller);
            Serializer.setValueMap(valueMapFiller);
            IviSdk.enableAdv(context);

            AppLogger.getInstance().setCustomLogger(new DatabaseLogger());
            BaseIviJsonRpc.setInstance(new IviPlayerJsonRpc());

            Assert.sNonFatalHandler = throwable -> {
                AppLogger.getInstance().log(throwable);
                throwable.printStackTrace();
            };

            // A null error is ignored. Otherwise its code is mapped to a MapiError, and the
            // listener is told only when a listener exists and the mapped value is not NO_ERROR.
            IviHttpRequester.setSessionChecker((error, sid, listener) -> {
                if (error == null) return;
                final String responseMessage = error.message;
                final RequestRetrier.MapiError mapiError = IviHttpRequester.getMapiError(error.code);
                if (listener != null && mapiError != RequestRetrier.MapiError.NO_ERROR) {
                    listener.onError(mapiError, new ErrorObject(responseMessage));
                }
            });

            // Both the ordinary and the master session come from sCurrentSession, read on each
            // call, so a later setCurrentSession takes effect without running init again.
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
            initUserEventListener();
        }
    }

    /**
     * Deinitialize database and event bus, used by library.
     */
    public static void deInit() {
        // Database and EventBus are torn down before the flag check, so they are released even
        // when init never ran; resetting the flag lets a later init build them again.
        Database.deInitialize();
        Database.deInitializeOffline();
        EventBus.deInitialize();
        if (!IS_INITED.compareAndSet(true, false)) {
            L.e("Unable to deInit sdk");
        }
    }

    public static void enableAdv(final Context context) {
        // Replaces the global cookie store with a new one bound to the given context; init calls
        // this with its own context.
        SingleCookieStore.set(new SingleCookieStore(context));
    }

    /**
     * @return The logs from logger.
     */
    public static String getAppLog() {
        // Builds the log text from the Database instance with LogMode.ALL; getAppLogFromDate does
        // the same and also passes a start date.
        return L.buildAppLog(Integer.MAX_VALUE, LogMode.ALL, Database.getInstance());
    }

    /**
     * @param startDate date from which logs are fetched
     * @return The logs from logger created from a pointed date.
     */
    public static String getAppLogFromDate(Date startDate) {
        return L.buildAppLogFromDate(Integer.MAX_VALUE, LogMode.ALL, Database.getInstance(), startDate);
    }

    public static void setVendorId(String vendorId) {
        // A null id clears the vendor and restores the default splash drawable.
        if (vendorId == null) {
            sVendorId = null;
            setSplashResId(R.drawable.splash_ivi);
            return;
        }
        sVendorId = vendorId + VENDOR_ACTIVE;

        // Only this one vendor constant switches the splash, and it is compared with the raw id,
        // not the stored value with its suffix; any other non-null id keeps whatever splash id was
        // set before.
        if (vendorId.equals(VENDOR_ID_TELE2)) {
            setSplashResId(R.drawable.splash_2);
        }
    }

    public static String getVendorId() {
        return sVendorId;
    }

    public static int getSplashResId() {
        return sSplashResId;
    }

    public static void setSplashResId(int splashResId) {
        sSplashResId = splashResId;
    }

    public static int getAppVersion() {
        return sAppVersion;
    }

    public static void setDefaultQuality(IviPlayerQuality quality) {
        // Stores the ordinal of the converted quality, so the saved preference depends on the
        // order of that enum's constants.
        PreferencesManager.getInst().put("pref_current_quality", IviPlayerQualityConverter.fromSdk(quality).ordinal());
    }

    public static void setForceUseMediaPlayer(boolean forceUseMediaPlayer) {
        MediaAdapterRegistry.setForceUseMediaPlayer(forceUseMediaPlayer);
    }

    public static void setTunnelingVideoPlayback(boolean isTunelingVideoPlayback) {
        PreferencesManager.getInst().put("pref_exo_player_tunneling_video_playback", isTunelingVideoPlayback);
    }

    public static void setChannelInfo(int collectionId, int collectionCategoryId) {
        // Turns on channel mode in StatisticsLayer and records the two ids; disableChannelMode
        // clears only the flag and leaves the ids as they were.
        StatisticsLayer.isSdkChannelMode = true;
        StatisticsLayer.sCollectionId = collectionId;
        StatisticsLayer.sCollectionCategoryId = collectionCategoryId;
    }

    public static void disableChannelMode() {
        StatisticsLayer.isSdkChannelMode = false;
    }

    private static void initUserEventListener() {
        UserControllerImpl.getInstance().setUserEventsListener(new UserController.UserEventsListener() {
            @Override
            public void userInitialized(User user) {
                L.l1(user);
            }

            @Override
            public void userUpdated(User user) {
                L.l1(user);
            }

            @Override
            public void verimatrixUserAuthorized() {
                L.l1();
            }

            @Override
            public void profilesUpdated(boolean isProfileSubscriptionChanged, boolean isMasterProfileChanged) {
                L.l1(isProfileSubscriptionChanged);
            }
        });
    }
}
