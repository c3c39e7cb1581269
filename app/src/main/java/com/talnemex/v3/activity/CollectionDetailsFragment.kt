/*
 * Shows a collection's items, fetched by the id of the collection passed in the fragment's
 * arguments.
 */
package com.talnemex.v3.activity

import com.talnemex.v3.fragment.ItemsPageFragment
import com.talnemex.v3.interactors.pages.GetCollectionItemsInteractor
import com.talnemex.v3.items.NamedItem
import com.talnemex.v3.navigation.RouterImpl

/** A collection (its "item"): its items. */
class CollectionDetailsFragment : ItemsPageFragment() {
    override fun load() {
        // A missing or non-NamedItem argument makes load return without loading.
        val collection = arguments?.getSerializable(RouterImpl.ARG_ITEM) as? NamedItem ?: return
        showUpdatedItems(GetCollectionItemsInteractor().interact(collection.id).toObservable())
    }
}
