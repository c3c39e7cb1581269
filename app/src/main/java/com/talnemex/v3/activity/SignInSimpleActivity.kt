package com.talnemex.v3.activity

import com.talnemex.smartphone.R

/**
 * A toolbar page screen titled by page_sign_in_simple, with nothing added.
 */
class SignInSimpleActivity : ToolbarPageActivity(R.string.page_sign_in_simple)
