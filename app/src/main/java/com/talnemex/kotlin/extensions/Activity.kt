package com.talnemex.kotlin.extensions

import androidx.fragment.app.FragmentActivity

/** Finishes the activity unless it is finishing or its state is saved already. */
fun FragmentActivity.finishSafe() {
    if (!isFinishing && !supportFragmentManager.isStateSaved) finish()
}
