/*
 * Builds the app's startup wiring when this receiver gets a broadcast. It fills the page routing
 * tables, registers local receivers, and sets up the media controller, push handling, billing
 * lifecycle callbacks, reminders and STB sharing. The routing tables live in the `PageManager` and
 * `SupportFragmentPageRegistry` singletons. Each page key maps to an activity class and, for
 * fragment pages, also to a fragment class shown inside that activity. Every step is a
 * fire-and-forget call on a shared singleton, and `onReceive` runs them in a fixed order, with
 * routing set up before the page-launching receiver is registered.
 */
package com.talnemex.smartphone

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.IntentFilter

import androidx.fragment.app.Fragment

import com.norvolin.tv.push.v2.interfaces.PushManager
import com.norvolin.tv.push.v2.interfaces.PushTokenManager
import com.talnemex.activity.FeedbackActivity
import com.talnemex.activity.NewFeaturesActivity
import com.talnemex.activity.SendToSTBActivity
import com.talnemex.activity.SettingsActivity
import com.talnemex.app.Page
import com.talnemex.app.TvApplication
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.fragment.TvGuidePageFragment
import com.talnemex.kotlin.extensions.rx.subscribeBy
import com.talnemex.pagemanager.FragmentPageRegistryBase
import com.talnemex.pagemanager.PageManager
import com.talnemex.pagemanager.PagesLauncher
import com.talnemex.pagemanager.SupportFragmentPageRegistry
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.mediaroute.StbMediaRouteProvider
import com.talnemex.smartphone.features.radio.page.RadioStationsPage
import com.talnemex.smartphone.screens.about.AboutScreenActivity
import com.talnemex.smartphone.screens.audioshowDetails.AudioContentDetailsActivity
import com.talnemex.smartphone.screens.channelDetailsStub.ChannelDetailsStubActivity
import com.talnemex.smartphone.screens.continuewatching.ContinueWatchingPageFragment
import com.talnemex.smartphone.screens.downloads.audioshow.DownloadedAudioshowPartsActivity
import com.talnemex.smartphone.screens.downloads.episodes.DownloadedEpisodesScreenActivity
import com.talnemex.smartphone.screens.downloads.main.DownloadsScreenActivity
import com.talnemex.smartphone.screens.downloads.series.DownloadSeriesActivity
import com.talnemex.smartphone.screens.downloads.settings.DownloadsSettingsActivity
import com.talnemex.smartphone.screens.extravideo.ExtraVideoActivity
import com.talnemex.smartphone.screens.featuredProducts.FeaturedProductsPageFragment
import com.talnemex.smartphone.screens.geoRestriction.GeoRestrictionActivity
import com.talnemex.smartphone.screens.main.MainScreenActivity
import com.talnemex.smartphone.screens.movieDetailsStub.MovieDetailsStubActivity
import com.talnemex.smartphone.screens.noInternet.NoInternetFragment
import com.talnemex.smartphone.screens.paymentFlow.PaymentFlowActivity
import com.talnemex.smartphone.screens.player.offline.OfflinePlayerScreenActivity
import com.talnemex.smartphone.screens.productDetails.ProductDetailsActivity
import com.talnemex.smartphone.screens.productDetails.description.ProductDescriptionActivity
import com.talnemex.smartphone.screens.purchases.PurchasesActivity
import com.talnemex.smartphone.screens.seasonsPurchases.SeasonsPurchasesActivity
import com.talnemex.smartphone.screens.seriesDetailsStub.SeriesDetailsStubActivity
import com.talnemex.smartphone.screens.subscriptions.SubscriptionsActivity
import com.talnemex.tools.dev.menu.DevMenuActivity
import com.talnemex.utils.ConfigManager
import com.talnemex.utils.MediaControllerManager
import com.talnemex.utils.PageAuthRequirementWall
import com.talnemex.utils.PushDataHandlerImpl
import com.talnemex.utils.PushTokenRegistrationCallbackImpl
import com.talnemex.utils.TvLocalBroadcastManager
import com.talnemex.utils.UserVoteHelper
import com.talnemex.utils.lifecycle.ActivityLifecycleCompat
import com.talnemex.v3.activity.AccountActivity
import com.talnemex.v3.activity.AnswerActivity
import com.talnemex.v3.activity.ChangePasswordActivity
import com.talnemex.v3.activity.ChangePinCodeActivity
import com.talnemex.v3.activity.ChannelsByProductActivity
import com.talnemex.v3.activity.CollectionDetailsFragment
import com.talnemex.v3.activity.ConfirmUserByPhoneCallScreenActivity
import com.talnemex.v3.activity.ConfirmUserBySmsScreenActivity
import com.talnemex.v3.activity.CreatePinCodeActivity
import com.talnemex.v3.activity.CurrentProfileEditorActivity
import com.talnemex.v3.activity.DropPinCodeActivity
import com.talnemex.v3.activity.EnableFingerprintActivity
import com.talnemex.v3.activity.FaqActivity
import com.talnemex.v3.activity.ManageAccountActivity
import com.talnemex.v3.activity.MoviesByProductActivity
import com.talnemex.v3.activity.MyCardsActivity
import com.talnemex.v3.activity.ProfileEditorActivity
import com.talnemex.v3.activity.ProfilesListActivity
import com.talnemex.v3.activity.ResetPasswordConfirmByPhoneCallScreenActivity
import com.talnemex.v3.activity.ResetPasswordConfirmBySmsScreenActivity
import com.talnemex.v3.activity.ResetPasswordEnterNewScreenActivity
import com.talnemex.v3.activity.ResetPasswordLoginScreenActivity
import com.talnemex.v3.activity.SecurityActivity
import com.talnemex.v3.activity.SeriesByProductActivity
import com.talnemex.v3.activity.SignInDefaultActivity
import com.talnemex.v3.activity.SignInSimpleActivity
import com.talnemex.v3.activity.SignUpActivity
import com.talnemex.v3.activity.SignUpWebActivity
import com.talnemex.v3.activity.SocialSignInActivity
import com.talnemex.v3.entities.ItemsUpdaterSettings
import com.talnemex.v3.entities.RemindersManager
import com.talnemex.v3.fragment.AudioshowSearchResultFragment
import com.talnemex.v3.fragment.BlocksPageFragment
import com.talnemex.v3.fragment.ChannelsPageFragment
import com.talnemex.v3.fragment.ChannelsSearchResultFragment
import com.talnemex.v3.fragment.CompetitionEventsCalendarFragment
import com.talnemex.v3.fragment.CompetitionMatchesCalendarFragment
import com.talnemex.v3.fragment.EventsSearchResultFragment
import com.talnemex.v3.fragment.FavoriteChannelsFragment
import com.talnemex.v3.fragment.FavoriteMoviesFragment
import com.talnemex.v3.fragment.GroupTablesScreenFragment
import com.talnemex.v3.fragment.MoviesPageFragment
import com.talnemex.v3.fragment.MoviesSearchResultFragment
import com.talnemex.v3.fragment.NavigationPageFragment
import com.talnemex.v3.fragment.SearchResultFragment
import com.talnemex.v3.fragment.SeriesPageFragment
import com.talnemex.v3.fragment.SeriesSearchResultFragment
import com.talnemex.v3.fragment.SingleTableStageScreenFragment
import com.talnemex.v3.utils.InAppBillingLifecycleCallback

import kotlin.reflect.KClass

/**
 * Broadcast receiver whose only job is to run the startup sequence; it keeps no state of its own,
 * and every effect lands in the singletons it calls.
 */
class LibraryInit: BroadcastReceiver() {
    /**
     * Runs the setup steps in this order, so `initPages` finishes every page registration before
     * `initReceivers` asks `PageManager` for the intent filter of `PagesLauncher`. Each call is
     * unconditional, so every broadcast delivered here repeats the full registration and
     * subscription sequence.
     */
    override fun onReceive(context: Context, intent: Intent) {
        initPages(context)
        initDeeplink()
        initReceivers(context)
        initMediaControllerManager()
        initPush()
        initBilling()
        initReminders()
        initSharing(context)
        // Touching the object forces DownloadsManager initialization
        DownloadsManager
    }

    /**
     * Sets up reminders in two independent ways: an asynchronous config load that feeds
     * `RemindersManager`, and a synchronous hook assignment that takes effect at once.
     */
    private fun initReminders() {
        // `andThen` delays the config request until `waitUntilOnline` completes, so offline
        // devices load no config and never call `onConfigLoaded` until connectivity returns. Only
        // a success handler is given, and the returned subscription is not kept here.
        ConnectionManager.waitUntilOnline().andThen(ConfigManager.getInstance().configAsync).subscribeBy { config ->
            RemindersManager.onConfigLoaded(config)
        }
        // Assigned right away rather than inside the subscription, so anything reading
        // `observeEventsReminders` gets `RemindersManager::observeReminders` even before the
        // config has arrived.
        ItemsUpdaterSettings.observeEventsReminders = RemindersManager::observeReminders
    }

    /**
     * Registers one `InAppBillingLifecycleCallback` on the application instance, passing the set
     * of three activity classes it is built with; the set is fixed at startup, so a new billing
     * screen must be added here.
     */
    private fun initBilling() = ActivityLifecycleCompat.registerActivityLifecycleCallbacks(
            TvApplication.getInstance(),
            InAppBillingLifecycleCallback(
                    setOf(
                            MainScreenActivity::class,
                            PaymentFlowActivity::class,
                            SubscriptionsActivity::class
                    )
            )
    )

    /**
     * Configures the push library: a token registration callback, the activity that receives push
     * data, and the handler that processes push payloads.
     */
    private fun initPush() {
        // Installs the callback on the `PushTokenManager` singleton, so token registration events
        // go to `PushTokenRegistrationCallbackImpl`.
        PushTokenManager.getInstance().setPushTokenRegistrationCallback(PushTokenRegistrationCallbackImpl())

        // `MainScreenActivity` is the same class registered as the main activity in `initPages`,
        // so push data goes to the app's main screen.
        val pushDataHandlingActivityClass = MainScreenActivity::class.java
        PushManager.getInstance().registerPushDataHandlingActivity(pushDataHandlingActivityClass)

        // The handler is set on the same `PushManager` singleton that received the activity
        // registration just above.
        PushManager.getInstance().setPushDataHandler(PushDataHandlerImpl())
    }

    /**
     * Passes the application instance and four activity classes to `MediaControllerManager.init`;
     * the set matches the main screen plus the audio show and downloads screens registered as
     * pages in `initPages`.
     */
    private fun initMediaControllerManager() {
        MediaControllerManager.init(TvApplication.getInstance(),
                setOf(MainScreenActivity::class,
                        AudioContentDetailsActivity::class,
                        DownloadedAudioshowPartsActivity::class,
                        DownloadsScreenActivity::class))
    }

    /**
     * Registers two receivers on the app's local broadcast manager; the `context` parameter is not
     * used, and the anonymous receiver uses the context delivered with each broadcast instead.
     */
    private fun initReceivers(context: Context) {
        with(TvLocalBroadcastManager.getInstance()) {
            // The filter comes from `PageManager` after `initPages` has already run, which is why
            // `onReceive` calls `initPages` first.
            registerReceiver(PagesLauncher(), PageManager.getInstance().createIntentFilter())
            // Turns a local broadcast with the action string below into a call to
            // `UserVoteHelper.showVoteForUs`, using the context the broadcast arrives with.
            registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    UserVoteHelper.showVoteForUs(context)
                }
            }, IntentFilter("UserVoteHelper.action_show_vote_for_us"))
        }
    }

    /**
     * Builds the page routing table; `registerFragment` pages get both a fragment class and a host
     * activity, while `registerActivity` pages only get an activity, optionally with launch flags.
     */
    private fun initPages(context: Context) {
        val pageManager = PageManager.getInstance()
        // The fragment registry must be set before any `registerFragment` call below, because
        // those calls write into `SupportFragmentPageRegistry` and pages are routed to it through
        // `PageManager`.
        pageManager.setFragmentPageRegistry(SupportFragmentPageRegistry.getInstance())
        pageManager.registerMainActivity(MainScreenActivity::class.java)

        // For example, `Page.SEARCH` maps to `SearchResultFragment` in the fragment registry and
        // to `MainScreenActivity` in `PageManager`, so the search fragment is shown inside the
        // main screen.
        registerFragment(Page.SEARCH, MainScreenActivity::class, SearchResultFragment::class)
        registerFragment(Page.SEARCH_CHANNELS_LIST, MainScreenActivity::class, ChannelsSearchResultFragment::class)
        registerFragment(Page.SEARCH_MOVIES_LIST, MainScreenActivity::class, MoviesSearchResultFragment::class)
        registerFragment(Page.SEARCH_AUDIOSHOWS_LIST, MainScreenActivity::class, AudioshowSearchResultFragment::class)
        registerFragment(Page.SEARCH_SERIALS_LIST, MainScreenActivity::class, SeriesSearchResultFragment::class)
        registerFragment(Page.SEARCH_ONLINE_EVENTS_LIST, MainScreenActivity::class, EventsSearchResultFragment::class)
        registerFragment(Page.FEATURED_PRODUCTS, MainScreenActivity::class, FeaturedProductsPageFragment::class)
        registerFragment(Page.COMPETITION_EVENTS, MainScreenActivity::class, CompetitionEventsCalendarFragment::class)
        registerFragment(Page.COMPETITION_MATCHES, MainScreenActivity::class, CompetitionMatchesCalendarFragment::class)
        registerFragment(Page.COMPETITION_TABLES, MainScreenActivity::class, GroupTablesScreenFragment::class)
        registerFragment(Page.SINGLE_STAGE_TABLE, MainScreenActivity::class, SingleTableStageScreenFragment::class)
        registerFragment(Page.CONTINUE_WATCHING, MainScreenActivity::class, ContinueWatchingPageFragment::class)
        // These page keys map straight to `MainScreenActivity` with no fragment of their own and
        // no launch flags.
        registerActivity(Page.RESUME_MAIN, MainScreenActivity::class)
        registerActivity(Page.HOME, MainScreenActivity::class)
        registerActivity(Page.CHANNEL_DETAILS, MainScreenActivity::class)
        registerActivity(Page.MOVIE_DETAILS, MainScreenActivity::class)
        registerActivity(Page.SERIAL_DETAILS, MainScreenActivity::class)
        registerActivity(Page.EVENT_DETAILS, MainScreenActivity::class)
        registerActivity(Page.MATCH_DETAILS, MainScreenActivity::class)
        registerActivity(Page.NEWS_DETAILS, MainScreenActivity::class)
        registerActivity(Page.MAIN_PLAYER, MainScreenActivity::class)
        registerActivity(Page.LOAD_AND_SHOW_PAGE, MainScreenActivity::class)
        registerActivity(Page.LOAD_AND_SHOW_BLOCK, MainScreenActivity::class)
        registerActivity(Page.LOAD_AND_SHOW_MAIN, MainScreenActivity::class)

        // The stub pages each get their own activity instead of the main screen used by the
        // matching non-stub detail pages above.
        registerActivity(Page.CHANNEL_DETAILS_STUB, ChannelDetailsStubActivity::class)
        registerActivity(Page.MOVIE_DETAILS_STUB, MovieDetailsStubActivity::class)
        registerActivity(Page.SERIAL_DETAILS_STUB, SeriesDetailsStubActivity::class)

        registerActivity(Page.SETUP, SettingsActivity::class)
        registerActivity(Page.ABOUT, AboutScreenActivity::class)
        registerActivity(Page.FEEDBACK, FeedbackActivity::class)
        registerActivity(Page.FAQ, FaqActivity::class)
        registerActivity(Page.ANSWER, AnswerActivity::class)
        // Uses the standard Android flags `NEW_TASK` or `CLEAR_TASK`, so opening this page clears
        // the current task and leaves `GeoRestrictionActivity` as its only activity; back does not
        // return to earlier screens.
        registerActivity(Page.GEO_RESTRICT, GeoRestrictionActivity::class, FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK)

        registerActivity(Page.RESET_PASSWORD, ResetPasswordLoginScreenActivity::class)
        registerActivity(Page.RESET_PASSWORD_CONFIRM_DIAL, ResetPasswordConfirmByPhoneCallScreenActivity::class)
        registerActivity(Page.RESET_PASSWORD_CONFIRM_SMS, ResetPasswordConfirmBySmsScreenActivity::class)
        registerActivity(Page.RESET_PASSWORD_ENTER_NEW, ResetPasswordEnterNewScreenActivity::class)

        registerActivity(Page.SIGN_UP, SignUpActivity::class)
        registerActivity(Page.SOCIAL_SIGN_IN, SocialSignInActivity::class)
        registerActivity(Page.SIGN_UP_WEB, SignUpWebActivity::class)
        registerActivity(Page.CONFIRM_USER, ConfirmUserBySmsScreenActivity::class)
        registerActivity(Page.CONFIRM_USER_CALL, ConfirmUserByPhoneCallScreenActivity::class)
        registerActivity(Page.USER_PROFILES, ProfilesListActivity::class)
        registerActivity(Page.EDIT_PROFILE, ProfileEditorActivity::class)
        // `EDIT_PROFILE` and `NEW_PROFILE` share one activity, so that activity must handle both
        // page keys.
        registerActivity(Page.NEW_PROFILE, ProfileEditorActivity::class)
        registerActivity(Page.CURRENT_PROFILE, CurrentProfileEditorActivity::class)

        registerActivity(Page.PRODUCT_DETAILS_INFO, ProductDetailsActivity::class)
        registerActivity(Page.PRODUCT_DESCRIPTION, ProductDescriptionActivity::class)
        registerActivity(Page.SEASONS_PURCHASES, SeasonsPurchasesActivity::class)
        registerActivity(Page.USER_PURCHASES, PurchasesActivity::class)

        // Every action listed in `PaymentFlowActivity.supportedActions` becomes a page key routed
        // to that activity. An empty collection registers nothing, and adding an action there
        // routes it with no change here.
        for (action in PaymentFlowActivity.supportedActions)
            registerActivity(action, PaymentFlowActivity::class)
        // `WEB_VIEW` is registered on `PageManager` as an intent action with no activity or
        // fragment class, unlike every other page in this method.
        pageManager.registerIntentAction(Page.WEB_VIEW)

        registerActivity(Page.CHANNELS_BY_PRODUCT, ChannelsByProductActivity::class)
        registerActivity(Page.MOVIES_BY_PRODUCT, MoviesByProductActivity::class)
        registerActivity(Page.SERIALS_BY_PRODUCT, SeriesByProductActivity::class)
        registerActivity(Page.NEW_FEATURES, NewFeaturesActivity::class)

        // Trailers and highlights share `ExtraVideoActivity`.
        registerActivity(Page.TRAILER, ExtraVideoActivity::class)
        registerActivity(Page.HIGHLIGHT, ExtraVideoActivity::class)

        registerActivity(Page.CHANGE_PASSWORD, ChangePasswordActivity::class)

        // Main section pages are also fragments hosted in `MainScreenActivity`, like the search
        // and competition pages at the top of this method.
        registerFragment(Page.TV, MainScreenActivity::class, ChannelsPageFragment::class)
        registerFragment(Page.EPG, MainScreenActivity::class, TvGuidePageFragment::class)
        registerFragment(Page.RADIO, MainScreenActivity::class, RadioStationsPage::class)
        registerFragment(Page.NO_INTERNET_STUB, MainScreenActivity::class, NoInternetFragment::class)
        registerFragment(Page.MOVIES, MainScreenActivity::class, MoviesPageFragment::class)
        registerFragment(Page.SERIALS, MainScreenActivity::class, SeriesPageFragment::class)
        registerFragment(Page.BLOCKS_PAGE, MainScreenActivity::class, BlocksPageFragment::class)
        registerFragment(Page.NAVIGATION_PAGE, MainScreenActivity::class, NavigationPageFragment::class)
        registerFragment(Page.COLLECTION, MainScreenActivity::class, CollectionDetailsFragment::class)
        registerFragment(Page.FAVORITE_CHANNELS, MainScreenActivity::class, FavoriteChannelsFragment::class)
        registerFragment(Page.FAVORITE_MOVIES, MainScreenActivity::class, FavoriteMoviesFragment::class)

        registerActivity(Page.DEV_MENU, DevMenuActivity::class)

        registerActivity(Page.SUBSCRIPTIONS, SubscriptionsActivity::class)

        registerActivity(Page.ACCOUNT, AccountActivity::class)
        registerActivity(Page.CARDS, MyCardsActivity::class)
        registerActivity(Page.MANAGE_ACCOUNT, ManageAccountActivity::class)

        registerActivity(Page.SECURITY, SecurityActivity::class)
        registerActivity(Page.CREATE_PIN, CreatePinCodeActivity::class)
        registerActivity(Page.DROP_PIN, DropPinCodeActivity::class)
        registerActivity(Page.CHANGE_PIN, ChangePinCodeActivity::class)
        registerActivity(Page.ENABLE_FINGERPRINT, EnableFingerprintActivity::class)

        registerActivity(Page.DOWNLOAD_SERIES, DownloadSeriesActivity::class)
        registerActivity(Page.OFFLINE_PLAYER, OfflinePlayerScreenActivity::class)
        registerActivity(Page.DOWNLOADS, DownloadsScreenActivity::class)
        registerActivity(Page.DOWNLOADS_SETTINGS, DownloadsSettingsActivity::class)
        registerActivity(Page.DOWNLOADED_EPISODES, DownloadedEpisodesScreenActivity::class)

        registerActivity(Page.AUDIOSHOW_DETAILS, AudioContentDetailsActivity::class)
        registerActivity(Page.DOWNLOADED_AUDIOSHOW, DownloadedAudioshowPartsActivity::class)

        // The boolean resource chooses one sign-in screen for both `SIGN_IN` and `PHONE_SIGN_IN`:
        // true gives `SignInSimpleActivity`, false gives `SignInDefaultActivity`. Either way
        // `FLAG_ACTIVITY_CLEAR_TOP` finishes any activities above an existing sign-in instance in
        // the task.
        if (context.resources.getBoolean(R.bool.use_password_by_sms_flow)) {
            registerActivity(Page.SIGN_IN, SignInSimpleActivity::class, FLAG_ACTIVITY_CLEAR_TOP)
            registerActivity(Page.PHONE_SIGN_IN, SignInSimpleActivity::class, FLAG_ACTIVITY_CLEAR_TOP)
        } else {
            registerActivity(Page.SIGN_IN, SignInDefaultActivity::class, FLAG_ACTIVITY_CLEAR_TOP)
            registerActivity(Page.PHONE_SIGN_IN, SignInDefaultActivity::class, FLAG_ACTIVITY_CLEAR_TOP)
        }
    }

    /**
     * The `PageAuthRequirementWall` instance is created and not stored here, so any effect comes
     * from its constructor; `SUBSCRIPTIONS` is the only page passed in.
     */
    private fun initDeeplink() {
        PageAuthRequirementWall(setOf(Page.SUBSCRIPTIONS))
    }

    /**
     * Chooses between two paths with the `cast_to_stb_supported` resource; exactly one of them
     * runs on each call.
     */
    private fun initSharing(context: Context) {
        if (context.resources.getBoolean(R.bool.cast_to_stb_supported)) {
            // When casting to the set-top box is supported, only the caster is initialised, and
            // the visibility of `SendToSTBActivity` is left as it is.
            StbMediaRouteProvider.ToSTBCaster.init(context)
        } else {
            // When casting is not supported, the caster is never initialised, and
            // `SendToSTBActivity` is told to be hidden.
            SendToSTBActivity.setVisibilityState(false)
        }
    }

    /**
     * Maps the page to the fragment class in the support fragment registry, then maps the same
     * page to its host activity through `registerActivity`, with no launch flags.
     */
    private fun registerFragment(page: String, activityClass: KClass<out Activity>, fragmentClass: KClass<out Fragment>) {
        SupportFragmentPageRegistry.getInstance().registerFragment(page, fragmentClass.java)
        registerActivity(page, activityClass)
    }

    /**
     * Same two registrations as the overload above, but also hands `pageIdProvider` to the
     * fragment registry together with the fragment class.
     */
    private fun registerFragment(page: String, activityClass: KClass<out Activity>, fragmentClass: KClass<out Fragment>, pageIdProvider: FragmentPageRegistryBase.PageIdProvider) {
        SupportFragmentPageRegistry.getInstance().registerFragment(page, fragmentClass.java, pageIdProvider)
        registerActivity(page, activityClass)
    }

    /**
     * Converts the Kotlin class to its Java class, which is the form `PageManager` takes, and
     * registers it without launch flags.
     */
    private fun registerActivity(page: String, activityClass: KClass<out Activity>) {
        PageManager.getInstance().registerActivity(page, activityClass.java)
    }

    /**
     * Same as above, but passes `flags` through so `PageManager` stores them with the page, as
     * used for the geo restriction and sign-in pages.
     */
    private fun registerActivity(page: String, activityClass: KClass<out Activity>, flags: Int) {
        PageManager.getInstance().registerActivity(page, activityClass.java, flags)
    }
}
