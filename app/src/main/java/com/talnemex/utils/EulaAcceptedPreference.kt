package com.talnemex.utils

import com.talnemex.tools.preferences.BooleanPreference

/** Whether the user accepted the licence agreement that some content asks for before playing. */
object EulaAcceptedPreference : BooleanPreference("eula_accepted", false)
