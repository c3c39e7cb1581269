package com.talnemex.v3.activity

import com.talnemex.smartphone.R

/**
 * A toolbar page screen titled by page_sign_up_web, with nothing added.
 */
class SignUpWebActivity : ToolbarPageActivity(R.string.page_sign_up_web)
