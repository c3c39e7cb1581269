/*
 * A toolbar page screen titled by page_channels_by_product, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class ChannelsByProductActivity : ToolbarPageActivity(R.string.page_channels_by_product)
