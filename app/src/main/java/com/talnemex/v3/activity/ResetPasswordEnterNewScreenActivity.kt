/*
 * A toolbar page screen titled by page_reset_password_new, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class ResetPasswordEnterNewScreenActivity : ToolbarPageActivity(R.string.page_reset_password_new)
