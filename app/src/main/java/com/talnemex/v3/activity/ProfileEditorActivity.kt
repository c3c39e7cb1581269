/*
 * A toolbar page screen titled by page_edit_profile, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class ProfileEditorActivity : ToolbarPageActivity(R.string.page_edit_profile)
