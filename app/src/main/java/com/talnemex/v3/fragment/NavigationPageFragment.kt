/*
 * Lists a page's blocks as header rows. Load fetches the blocks for pageItem's id and shows each
 * block, and a tapped row asks the PageManager to load and show that block by its id.
 */
package com.talnemex.v3.fragment

import com.talnemex.app.Page
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.kotlin.extensions.utils.bundleOf
import com.talnemex.pagemanager.PageManager
import com.talnemex.smartphone.R
import com.talnemex.v3.interactors.pages.GetPageBlocksInteractor
import com.talnemex.v3.items.PageBlockItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.viewholders.TextViewHolder

/** A page (its "item") that lists its blocks by name; choosing one opens the block's page. */
class NavigationPageFragment : ItemsPageFragment() {
    override fun load() {
        // Without a page item there is no id to ask for, so nothing loads.
        val page = pageItem ?: return
        run(GetPageBlocksInteractor().interact(page.id).toObservable()) { blocks -> adapter.showItems(blocks.map { it.block }) }
    }

    override fun DiffAdapterFactory.Builder<Unit>.registerRows() {
        // Each row shows only the block's name; the second text is null.
        register<PageBlockItem>(R.layout.item_header) { view ->
            TextViewHolder<PageBlockItem>(view, { block ->
                PageManager.getInstance().showPage(Page.LOAD_AND_SHOW_BLOCK, bundleOf(RouterImpl.ARG_ID to block.id))
            }) { it.name to null }
        }
    }
}
