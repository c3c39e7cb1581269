/*
 * A toolbar page screen titled by page_confirm_user_sms, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class ConfirmUserBySmsScreenActivity : ToolbarPageActivity(R.string.page_confirm_user_sms)
