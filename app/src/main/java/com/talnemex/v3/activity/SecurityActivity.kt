/*
 * A toolbar page screen titled by page_security, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class SecurityActivity : ToolbarPageActivity(R.string.page_security)
