/*
 * Turns an Action and optional ActionParams into navigation callbacks on a
 * MapiActionInvokerListener. It builds the model object each screen needs, such as content, a
 * collection, a TV channel or a catalogue filter, from the params. invoke returns true when it
 * made a call. It returns false when the action is null or unsupported, or when a required param
 * is missing. Favourite actions make two calls in a row: add to favourites, then open.
 */
package ru.valvonex.mapi;

import ru.valvonex.models.Action;
import ru.valvonex.models.ActionParams;
import ru.valvonex.models.content.CatalogInfo;
import ru.valvonex.models.content.Category;
import ru.valvonex.models.content.CollectionInfo;
import ru.valvonex.models.content.Content;
import ru.valvonex.models.content.ContentPaidType;
import ru.valvonex.models.content.FilmSerialCardContent;
import ru.valvonex.models.tv.TvChannel;
import ru.valvonex.utils.Assert;

public class MapiActionUtil {
    /**
     * The listener is called without a null check, so it must be non-null whenever a branch
     * dispatches.
     */
    public static boolean invoke(Action action, ActionParams params, MapiActionInvokerListener listener) {
        // This runs before any branch, so an action handled below but missing from
        // SUPPORTED_ACTIONS still returns false and nothing is called.
        if (action == null || !Action.SUPPORTED_ACTIONS.contains(action)) {
            return false;
        }

        if (action == Action.INDEX) {
            listener.onOpenMainPage();
            return true;
        } else if (action == Action.URL_OPEN) {
            // Only null is rejected here; an empty url string is still passed to onOpenExtendUrl.
            if (params != null && params.url != null) {
                listener.onOpenExtendUrl(params.url);
                return true;
            } else
                return false;
        } else if (action == Action.COLLECTION_OPEN) {
            // An id of 0 counts as "no collection" and gives false. The favourite and open
            // branches below do not reject id 0 in this way.
            if (params != null && params.id != 0) {
                CollectionInfo collectionInfo = new CollectionInfo();
                collectionInfo.id = params.id;
                collectionInfo.purchasable = params.purchasable;
                listener.onOpenCollection(collectionInfo);
                return true;
            } else
                return false;
        } else if (action == Action.COMPILATION_FAVOURITE || action == Action.MOVIE_FAVOURITE) {
            if (params == null) return false;
            Content item = new Content();
            // Missing params return false above, so neither listener call below happens for them.
            item.id = params.id;
            // kind 1 is a film, 2 is a compilation
            item.kind = (action == Action.MOVIE_FAVOURITE) ? 1 : 2;
            // The same Content instance goes to both calls, so anything onAddToFavorite changes on
            // it is seen by onOpenContent.
            listener.onAddToFavorite(item);
            listener.onOpenContent(item);
            return true;
        } else if (action == Action.USER_BALANCE || action == Action.USER_OPEN || action == Action.USER_PROFILE) {
            listener.onOpenProfile();
            return true;
        } else if (action == Action.USER_SUBSCRIPTION) {
            // A missing params object does not block the screen; it only turns the options flag
            // off.
            listener.onOpenSubscription(params != null && params.purchase_options);
            return true;
        } else if (action == Action.USER_CERTIFICATE) {
            // With null params the screen still opens, with a null key and auto off.
            listener.onOpenActivateCertificate(params == null ? null : params.certificate_key,
                    params != null && params.auto);
            return true;
        } else if (action == Action.USER_AUTHORIZATION) {
            listener.onOpenAuthScreen();
            return true;
        } else if (action == Action.COMPILATION_OPEN || action == Action.MOVIE_OPEN) {
            // The explicit null check on the next line still returns false for null params,
            // whatever the assertion does.
            Assert.assertFalse(params == null);
            if (params == null) return false;
            FilmSerialCardContent item = new FilmSerialCardContent();
            item.id = params.id;
            item.kind = (action == Action.MOVIE_OPEN) ? 1 : 2;
            // The season is copied unchecked, so an unset season in params reaches the content
            // object as its default value.
            item.season = params.season;
            listener.onOpenContent(item);
            return true;
        } else if (action == Action.HELP) {
            listener.onOpenHelp();
            return true;
        } else if (action == Action.HELP_REPORT) {
            listener.onOpenSendReport();
            return true;
        } else if (action == Action.TV_CHANNEL) {
            Assert.assertFalse(params == null);
            if (params == null) return false;
            TvChannel tvChannel = new TvChannel();
            tvChannel.id = params.id;
            // The channel is always marked paid, whatever the params say.
            tvChannel.is_paid = true;
            listener.openTvChannel(tvChannel, params.play);
            return true;
        } else if (action == Action.TV_CHANNELS_LIST) {
            listener.openTvChannelsList();
            return true;
        } else if (action == Action.CATALOGUE_OPEN) {
            Assert.assertFalse(params == null);
            if (params == null) return false;
            CatalogInfo catalogInfo = new CatalogInfo();
            // The catalogue filter holds one genre and one paid type from params, wrapped in
            // single-element arrays. The category always comes from Category.getDefaultCategory(),
            // never from params.
            catalogInfo.genres = new int[]{params.genre};
            catalogInfo.sort = params.sort;
            catalogInfo.paidTypes = new ContentPaidType[]{params.paid_type};
            catalogInfo.category = Category.getDefaultCategory().id;
            listener.openCatalogue(catalogInfo);
            return true;
        }
        // Reached only by a supported action that none of the branches above handles.
        return false;
    }

    /**
     * Every method here is reached from one or more branches of invoke. Each branch calls one
     * method, except the favourite branch, which calls onAddToFavorite and then onOpenContent.
     */
    public interface MapiActionInvokerListener {
        void onOpenMainPage();

        void onOpenProfile();

        void onOpenSubscription(boolean show_options);

        void onAddToFavorite(Content item);

        void onOpenContent(Content item);

        void onOpenExtendUrl(String url);

        void onOpenHelp();

        void onOpenSendReport();

        void onOpenCollection(CollectionInfo item);

        void onOpenActivateCertificate(String key, boolean auto);

        void onOpenAuthScreen();

        void openTvChannel(TvChannel tvChannel, boolean play);

        void openTvChannelsList();

        void openCatalogue(CatalogInfo item);
    }
}
