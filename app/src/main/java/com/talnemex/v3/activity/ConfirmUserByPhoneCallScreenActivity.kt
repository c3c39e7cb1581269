/*
 * A toolbar page screen titled by page_confirm_user_call, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class ConfirmUserByPhoneCallScreenActivity : ToolbarPageActivity(R.string.page_confirm_user_call)
