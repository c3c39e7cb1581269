/*
 * An activity built on ToolbarPageActivity with the dev menu page string resource.
 */
package com.talnemex.tools.dev.menu

import com.talnemex.smartphone.R
import com.talnemex.v3.activity.ToolbarPageActivity

class DevMenuActivity : ToolbarPageActivity(R.string.page_dev_menu)
