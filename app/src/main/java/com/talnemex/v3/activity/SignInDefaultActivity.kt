package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class SignInDefaultActivity : ToolbarPageActivity(R.string.page_sign_in)
