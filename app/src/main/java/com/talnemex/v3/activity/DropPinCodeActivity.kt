/*
 * A toolbar page screen titled by page_drop_pin, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class DropPinCodeActivity : ToolbarPageActivity(R.string.page_drop_pin)
