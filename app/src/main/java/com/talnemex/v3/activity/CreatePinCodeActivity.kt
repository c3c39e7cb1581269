/*
 * A toolbar page screen titled by page_create_pin, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class CreatePinCodeActivity : ToolbarPageActivity(R.string.page_create_pin)
