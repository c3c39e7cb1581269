/*
 * A toolbar page screen titled by page_profiles, with nothing added.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R

class ProfilesListActivity : ToolbarPageActivity(R.string.page_profiles)
