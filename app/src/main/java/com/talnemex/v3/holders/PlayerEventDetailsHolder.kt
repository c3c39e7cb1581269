/*
 * Binds the event details panel of the player screen. It fills a header with the name, air time
 * and catchup availability, and a footer of program metadata with an expandable description and a
 * horizontal screenshot strip. It also feeds a purchase-options section and a pager of tabs that
 * list future airings and available recordings. All views are looked up once at construction.
 * renderContent fills them from a PlayerContent.Event and does nothing on null, so the previous
 * event stays shown. The expand and collapse buttons only flip the expanded flag and call
 * updateDescription, which must run after the footer rows are set because it reads their
 * visibility.
 */
package com.talnemex.v3.holders

import android.text.format.DateFormat
import android.text.format.DateUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.google.android.material.tabs.TabLayout
import com.talnemex.difflist.DiffAdapter
import com.talnemex.kotlin.extensions.core.toLinkifiedSpannableString
import com.talnemex.kotlin.extensions.recyclerview.disableDefaultChangeAnimation
import com.talnemex.kotlin.extensions.view.getVisible
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.online.PlayerContent
import com.talnemex.utils.ContentDetailsUtils
import com.talnemex.utils.UiDateHelper
import com.talnemex.utils.ViewHolderPagerAdapter
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.widgets.ViewPagerTv6

/**
 * The event and reminder callbacks reach every event row of every tab page; the navigation,
 * product and rent callbacks are handed straight to PurchaseOptionsHolder.
 */
class PlayerEventDetailsHolder(
    private val rootView: View,
    onEventClick: (ProgramEventItem) -> Unit,
    onReminderClick: (ProgramEventInfoItem) -> Unit,
    goToProducts: () -> Unit,
    goToRents: () -> Unit,
    goToPurchases: () -> Unit,
    goToSeasonsPurchaseOptions: () -> Unit,
    onProductClick: (ProductItem) -> Unit,
    onProductPriceClick: (ProductItem) -> Unit,
    onRentClick: (PaymentPlan.RentPlan) -> Unit
) {
    /**
     * Set only by the expand and collapse buttons; renderContent never resets it, so a newly
     * rendered event keeps the expanded or collapsed state of the previous one.
     */
    private var expanded = false

    private val tabs = rootView.findViewById<TabLayout>(R.id.tabs)
    private val title = rootView.findViewById<TextView>(R.id.pagerTitle)
    private val pager = rootView.findViewById<ViewPagerTv6>(R.id.pager)
    private val pagerContainer = rootView.findViewById<LinearLayout>(R.id.pagerContainer)
    private val purchases = PurchaseOptionsHolder(
        rootView.findViewById(R.id.purchases),
        goToProducts,
        goToRents,
        goToPurchases,
        goToSeasonsPurchaseOptions,
        rootView.findViewById(R.id.productList),
        onProductClick,
        onProductPriceClick,
        onRentClick
    )

    private val header = rootView.findViewById<View>(R.id.header)
    private val nameView = header.findViewById<TextView>(R.id.name)
    private val availableSinceView = header.findViewById<TextView>(R.id.availableSince)
    private val availableUntilView = header.findViewById<TextView>(R.id.availableUntil)
    private val subtitleView = header.findViewById<TextView>(R.id.subtitle)

    /**
     * Built from the context, so start, end and availability times follow the device's 12- or
     * 24-hour setting.
     */
    private val timeFormat = DateFormat.getTimeFormat(rootView.context)

    /**
     * Each page inflates the events-list layout and gets its own EventsViewHolder; the page title
     * comes from the tab's string resource, which TabLayout shows once it is wired to the pager.
     */
    private val pagerAdapter = ViewHolderPagerAdapter<EventsTab>(
        R.layout.item_event_details_events_list,
        { rootView.resources.getString(it.title) },
        { itemView, position ->
            EventsViewHolder(itemView, position, onEventClick, onReminderClick)
        }
    )

    private val footer = rootView.findViewById<View>(R.id.footer)

    private val descriptionView = footer.findViewById<TextView>(R.id.description)
    private val seasonEpisodeView = footer.findViewById<TextView>(R.id.seasonEpisode)
    private val releaseDateView = footer.findViewById<TextView>(R.id.releaseDate)
    private val countriesView = footer.findViewById<TextView>(R.id.countries)
    private val directorsView = footer.findViewById<TextView>(R.id.directors)
    private val writersView = footer.findViewById<TextView>(R.id.writers)
    private val actorsView = footer.findViewById<TextView>(R.id.actors)
    private val genresView = footer.findViewById<TextView>(R.id.genres)
    private val ageRestrictionView = footer.findViewById<TextView>(R.id.ageRestriction)
    private val programTypeView = footer.findViewById<TextView>(R.id.programType)
    private val screenshotsTitleView = footer.findViewById<TextView>(R.id.imagesTitle)
    private val screenshotsListView = footer.findViewById<RecyclerView>(R.id.images)

    private val titleColor = ContextCompat.getColor(rootView.context, R.color.title_color)
    /**
     * updateDescriptionInternal checks only these rows: if any is visible, the expand and collapse
     * buttons are offered even when the description fits. descriptionView is not in the list, so a
     * description on its own never forces the buttons.
     */
    private val fieldsViews = listOf(
        seasonEpisodeView,
        releaseDateView,
        countriesView,
        directorsView,
        writersView,
        actorsView,
        genresView,
        ageRestrictionView,
        programTypeView,
        screenshotsTitleView
    )

    private val shortDescription = footer.findViewById<TextView>(R.id.shortDescription)
    private val fullDescription = footer.findViewById<LinearLayout>(R.id.fullDescription)
    private val expand = footer.findViewById<Button>(R.id.expand)
    private val collapse = footer.findViewById<Button>(R.id.collapse)

    /**
     * Its items are the preview image URLs of the program.
     */
    private val adapter = DiffAdapter.create {
        register(R.layout.item_screenshot) { ScreenshotViewHolder(it) }
    }

    init {
        expand.setOnClickListener {
            expanded = true
            updateDescription()
        }
        collapse.setOnClickListener {
            expanded = false
            updateDescription()
        }

        // The description is linkified below; without LinkMovementMethod those links would show
        // but not respond to taps.
        descriptionView.movementMethod = LinkMovementMethod.getInstance()
        shortDescription.movementMethod = LinkMovementMethod.getInstance()

        screenshotsListView.disableDefaultChangeAnimation()
        screenshotsListView.isNestedScrollingEnabled = false
        screenshotsListView.layoutManager = LinearLayoutManager(screenshotsListView.context,
            RecyclerView.HORIZONTAL,
            false
        )
        // After a fling the strip settles with a screenshot aligned to its start edge.
        GravitySnapHelper(Gravity.START).attachToRecyclerView(screenshotsListView)
    }

    fun renderContent(content: PlayerContent.Event?, watchAvailabilityState: WatchAvailabilityState) {
        if (content != null) {
            // The safe cast passes null for any state other than WithPurchases.
            purchases.update(watchAvailabilityState as? WatchAvailabilityState.WithPurchases)

            val evenInfo = content.item.info

            nameView.text = evenInfo.name

            subtitleView.setTextOrHide(evenInfo.subtitle)

            val startAt = timeFormat.format(evenInfo.startAt)
            val endAt = timeFormat.format(evenInfo.endAt)
            val onAirDate = UiDateHelper.getDayOfMonth(evenInfo.startAt)

            val availableUntil = evenInfo.info.availableUntil
            // An end time falling today shows only the time, such as "18:30"; any other day gets
            // the day-of-month text, a comma and the time. With no end time the row is hidden.
            val availableUntilStr = availableUntil?.let {
                val date = if (DateUtils.isToday(it.time)) {
                    timeFormat.format(availableUntil)
                } else {
                    "${UiDateHelper.getDayOfMonth(availableUntil)}, ${timeFormat.format(availableUntil)}"
                }
                rootView.resources.getString(R.string.catchup_available_until, date)
            }

            availableUntilView.setTextOrHide(availableUntilStr)
            // Both strings take the same three arguments: the air day, the start time and the end
            // time.
            val airedOn = if (evenInfo.isFuture) R.string.future_event_on_air else R.string.catchup_aired_on
            availableSinceView.setTextOrHide(rootView.resources.getString(airedOn, onAirDate, startAt, endAt))

            descriptionView.setTextOrHide(evenInfo.descriptionHtml.toLinkifiedSpannableString())
            shortDescription.setTextOrHide(evenInfo.descriptionHtml.toLinkifiedSpannableString())

            seasonEpisodeView.setBoldTitleWithText(R.string.serie, evenInfo.seasonEpisodeLabel(rootView.context))
            ageRestrictionView.setBoldTitleWithText(R.string.age_restrictions, evenInfo.ageRestrictionTag)

            val program = content.item.program
            releaseDateView.setBoldTitleWithText(R.string.year, program.productionYear?.toString())
            // Empty names are dropped so the joined text has no stray ", " separators, and the
            // singular title is used only when exactly one name is left. If every name is empty,
            // the result is an empty string and the row is hidden.
            val countries = program.countries.filter { it.isNotEmpty() }
            countriesView.setBoldTitleWithText(
                if (countries.size == 1) R.string.country else R.string.countries,
                countries.joinToString(separator = ", ")
            )
            directorsView.setBoldTitleWithText(
                R.string.director,
                program.directors.filter { it.isNotEmpty() }.joinToString(separator = ", ")
            )
            writersView.setBoldTitleWithText(
                R.string.story,
                program.writers.filter { it.isNotEmpty() }.joinToString(separator = ", ")
            )
            actorsView.setBoldTitleWithText(
                R.string.actors,
                program.actors.filter { it.isNotEmpty() }.joinToString(separator = ", ")
            )
            genresView.setBoldTitleWithText(
                R.string.genre,
                program.genres.filter { it.isNotEmpty() }.joinToString(separator = ", ")
            )
            programTypeView.setBoldTitleWithText(R.string.program_type, program.programType)

            adapter.showItems(program.preview.urls)
            screenshotsListView.adapter = adapter

            screenshotsTitleView.setVisible(program.preview.urls.isNotEmpty())
            screenshotsListView.setVisible(program.preview.urls.isNotEmpty())

            // Runs after every footer row has been shown or hidden, because hasFooterData reads
            // their visibility; calling it earlier would use the previous event's rows.
            updateDescription()

            // Future airings come first, then recordings, and an empty list yields no tab. With
            // only recordings there is one tab: the plain title shows its name and the tab strip
            // is hidden. With both lists the strip shows and the title hides. With neither, the
            // whole pager container is hidden.
            val tabs = listOf(
                content.item.futureEvents.takeIf { it.isNotEmpty() }?.let {
                    EventsTab(R.string.next_air, it)
                },
                content.item.availableCatchups.takeIf { it.isNotEmpty() }?.let {
                    EventsTab(R.string.available_records, it)
                }
            ).filterNotNull()

            pagerAdapter.updateItems(tabs)
            pager.adapter = pagerAdapter
            pagerContainer.setVisible(tabs.isNotEmpty())
            title.setVisible(tabs.size == 1)
            title.text = tabs.firstOrNull()?.let { title.resources.getString(it.title) }
            this.tabs.setVisible(tabs.size > 1)
            // Runs after the pager has its adapter, so the tabs take their titles from
            // pagerAdapter.
            this.tabs.setupWithViewPager(pager)
            this.tabs.tabMode = TabLayout.MODE_FIXED
        }
    }

    /**
     * Before the first layout pass, shortDescription has no layout and a line count of zero.
     * Posting delays the check to a later message on the UI thread, after the pending layout, so
     * the line count reflects the new text.
     */
    private fun updateDescription() {
        val layout = shortDescription.layout
        if (layout == null) {
            shortDescription.post {
                updateDescriptionInternal()
            }
        } else {
            updateDescriptionInternal()
        }
    }

    private fun updateDescriptionInternal() {
        val shortLines = shortDescription.lineCount
        val maxShortLines = TextViewCompat.getMaxLines(shortDescription)
        // Buttons are needed when the short description is cut off or extra fields are shown
        val fitsCollapsed = shortLines <= maxShortLines && shortDescription.text == shortDescription.layout?.text
        val hasFooterData = fieldsViews.any { it.getVisible() }
        val showExpandCollapse = !fitsCollapsed || hasFooterData

        // Exactly one of the full and short forms is visible; expand appears only while collapsed
        // and collapse only while expanded, and both stay hidden when there is nothing more to
        // reveal.
        fullDescription.setVisible(expanded)
        shortDescription.setVisible(!expanded)
        expand.setVisible(showExpandCollapse && !expanded)
        collapse.setVisible(showExpandCollapse && expanded)
    }

    /**
     * A null or empty value hides the row. Otherwise the row gets the title resource in bold,
     * tinted titleColor, followed by the value. For countries of "" and "France", filtering leaves
     * one name, so the singular title is used with "France".
     */
    private fun TextView.setBoldTitleWithText(@StringRes titleRes: Int, text: String?) {
        setTextOrHide(
            if (text.isNullOrEmpty()) {
                null
            } else {
                val title = resources.getString(titleRes)
                ContentDetailsUtils.getBoldTitleWithValue(title, titleColor, text)
            }
        )
    }

    /**
     * title is a string resource id, used both as the page title and as the single-tab heading.
     */
    private data class EventsTab(val title: Int, val list: List<ProgramEventItem>)

    /**
     * One holder per pager page; bind replaces its vertical list of events through the diffing
     * adapter. Nested scrolling is left on so the list can scroll inside the page.
     */
    private class EventsViewHolder(
        itemView: View,
        position: Int,
        onEventClick: (ProgramEventItem) -> Unit,
        onReminderClick: (ProgramEventInfoItem) -> Unit
    ) : ViewHolderPagerAdapter.ViewHolder<EventsTab>(itemView, position) {

        private val list = itemView.findViewById<RecyclerView>(R.id.eventsList)
        private val adapter = DiffAdapter.create {
            register(R.layout.item_event) { EventViewHolder(it, onEventClick, onReminderClick) }
        }

        init {
            list.layoutManager = LinearLayoutManager(itemView.context)
            list.adapter = adapter
            list.isNestedScrollingEnabled = true
            list.disableDefaultChangeAnimation()
        }

        override fun bind(item: EventsTab) {
            adapter.showItems(item.list)
        }
    }
}
