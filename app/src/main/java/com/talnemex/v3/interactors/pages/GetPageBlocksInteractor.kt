package com.talnemex.v3.interactors.pages

import com.talnemex.api.Api
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.CollectionWithItems
import com.talnemex.v3.items.PageBlockItem
import rx.Single

/** The blocks of a page (by its id) with the items each lists, leaving out those the app doesn't show. */
class GetPageBlocksInteractor : SingleInteractor<List<CollectionWithItems>, String> {
    override fun interact(params: String): Single<List<CollectionWithItems>> = Api().getPageBlocks(params).map { blocks ->
        blocks.mapNotNull { dto ->
            PageBlockItem.fromDto(dto)?.let { block -> CollectionWithItems(block, dto.items.orEmpty().mapNotNull { it.toItem() }) }
        }
    }
}
