/*
 * A toolbar page titled with the channel details string; it adds nothing to ToolbarPageActivity.
 */
package com.talnemex.smartphone.screens.channelDetailsStub

import com.talnemex.smartphone.R
import com.talnemex.v3.activity.ToolbarPageActivity

class ChannelDetailsStubActivity : ToolbarPageActivity(R.string.page_channel_details)
