/*
 * A toolbar page screen titled by page_reset_password, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class ResetPasswordLoginScreenActivity : ToolbarPageActivity(R.string.page_reset_password)
