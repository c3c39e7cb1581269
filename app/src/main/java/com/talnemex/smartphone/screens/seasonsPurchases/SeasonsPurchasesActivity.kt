/*
 * Activity that builds its whole list in onCreate from the intent's extras, without a presenter.
 * Each season row opens, through the router, the products for a ContentToPurchase made from that
 * season.
 */
package com.talnemex.smartphone.screens.seasonsPurchases

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.activity.WrapBaseContextActivity
import com.talnemex.difflist.DiffAdapter
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.SeasonItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.viewholders.TextViewHolder

/** A series' seasons to buy one by one ("item": the series, "seasons"); choosing one lists the products that give it. */
class SeasonsPurchasesActivity : WrapBaseContextActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_list)
        // Both extras must be present, since a missing one makes these casts throw.
        val series = intent.getSerializableExtra(RouterImpl.ARG_ITEM) as ContentToPurchase
        // The list's element type goes unchecked here. A wrong element would fail later, when a
        // row is bound.
        @Suppress("UNCHECKED_CAST")
        val seasons = intent.getSerializableExtra(RouterImpl.ARG_SEASONS) as List<SeasonItem>
        val router = RouterImpl(this)
        findViewById<TextView>(R.id.title).text = series.name
        val adapter = DiffAdapter.create {
            register<SeasonItem>(R.layout.item_text_row) { view ->
                TextViewHolder<SeasonItem>(view, { season ->
                    router.showProductsByContent(ContentToPurchase(season.id, series.type, name(series, season)))
                }) { name(series, it) to resources.getQuantityString(R.plurals.episodes, it.episodes.size, it.episodes.size) }
            }
        }
        findViewById<RecyclerView>(R.id.list).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        adapter.showItems(seasons)
    }

    /**
     * A missing series name becomes empty, leaving only the season number in the text.
     */
    private fun name(series: ContentToPurchase, season: SeasonItem) = getString(R.string.season_of_series, series.name.orEmpty(), season.number)
}
