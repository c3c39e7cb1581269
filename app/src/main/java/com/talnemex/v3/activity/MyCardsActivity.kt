/*
 * A toolbar page screen titled by page_cards, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class MyCardsActivity : ToolbarPageActivity(R.string.page_cards)
