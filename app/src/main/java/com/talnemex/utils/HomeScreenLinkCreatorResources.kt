/*
 * Exposes a lambda that fetches the application's resources anew on each call.
 */
package com.talnemex.utils

import com.talnemex.app.TvApplication

internal val Resources = { TvApplication.instance.resources }
