/*
 * A toolbar page screen titled by page_enable_fingerprint, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class EnableFingerprintActivity : ToolbarPageActivity(R.string.page_enable_fingerprint)
