/*
 * A toolbar page screen titled by page_manage_account, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class ManageAccountActivity : ToolbarPageActivity(R.string.page_manage_account)
