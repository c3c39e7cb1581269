/*
 * A toolbar page screen titled by page_account, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class AccountActivity : ToolbarPageActivity(R.string.page_account)
