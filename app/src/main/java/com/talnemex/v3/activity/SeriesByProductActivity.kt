/*
 * A toolbar page screen titled by page_series_by_product, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class SeriesByProductActivity : ToolbarPageActivity(R.string.page_series_by_product)
