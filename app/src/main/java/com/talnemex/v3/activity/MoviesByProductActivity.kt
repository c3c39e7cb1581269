/*
 * A toolbar page screen titled by page_movies_by_product, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class MoviesByProductActivity : ToolbarPageActivity(R.string.page_movies_by_product)
