/*
 * A toolbar page screen titled by page_change_password, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class ChangePasswordActivity : ToolbarPageActivity(R.string.page_change_password)
