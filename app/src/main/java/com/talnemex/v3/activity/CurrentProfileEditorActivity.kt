/*
 * A toolbar page screen titled by page_current_profile, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class CurrentProfileEditorActivity : ToolbarPageActivity(R.string.page_current_profile)
