/*
 * A toolbar page screen titled by page_faq, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class FaqActivity : ToolbarPageActivity(R.string.page_faq)
