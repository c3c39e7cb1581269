/*
 * Activity that only hands ToolbarPageActivity the series details page title.
 */
package com.talnemex.smartphone.screens.seriesDetailsStub

import com.talnemex.smartphone.R
import com.talnemex.v3.activity.ToolbarPageActivity

class SeriesDetailsStubActivity : ToolbarPageActivity(R.string.page_series_details)
