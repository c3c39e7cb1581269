package com.talnemex.v3.activity

import com.talnemex.smartphone.R

/**
 * A toolbar page screen titled by page_social_sign_in, with nothing added.
 */
class SocialSignInActivity : ToolbarPageActivity(R.string.page_social_sign_in)
