package com.talnemex.v3.fragment

import com.talnemex.app.Page
import com.talnemex.kotlin.extensions.utils.bundleOf
import com.talnemex.pagemanager.PageManager
import com.talnemex.v3.interactors.pages.GetPageBlocksInteractor
import com.talnemex.v3.items.SegmentItem
import com.talnemex.v3.navigation.RouterImpl

/** A page of blocks (its "item"): each block's items in a row; choosing a block's title opens the block's page. */
class BlocksPageFragment : ItemsPageFragment() {
    override fun load() {
        val page = pageItem ?: return
        showUpdatedItems(GetPageBlocksInteractor().interact(page.id).toObservable())
    }

    override fun openSegment(segment: SegmentItem) =
        PageManager.getInstance().showPage(Page.LOAD_AND_SHOW_BLOCK, bundleOf(RouterImpl.ARG_ID to segment.id))
}
