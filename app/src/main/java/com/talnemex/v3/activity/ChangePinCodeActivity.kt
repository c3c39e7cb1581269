/*
 * A toolbar page screen titled by page_change_pin, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class ChangePinCodeActivity : ToolbarPageActivity(R.string.page_change_pin)
