package com.talnemex.heartbeat

import com.damnhandy.uri.template.MalformedUriTemplateException
import com.damnhandy.uri.template.UriTemplate
import com.talnemex.utils.Log
import java.util.regex.PatternSyntaxException

/**
 * A blank URL yields null, so that action never sends.
 */
fun String.createTemplate() = if (isBlank()) null else buildFromTemplate()

/**
 * Logs and returns null if the template cannot be rebuilt; send sets its values on this result,
 * not on the template stored in the map.
 */
fun UriTemplate.copyTemplate() =  try {
    UriTemplate.fromTemplate(this).build()
} catch (ex: MalformedUriTemplateException) {
    Log.e(this, ex)
    null
}

/**
 * A malformed template or a bad regex pattern both give null after logging; the pattern case also
 * logs the raw string.
 */
fun String.buildFromTemplate(queryParams : List<String> = listOf()) = try {
    UriTemplate.buildFromTemplate(this).apply {
        if (queryParams.isNotEmpty()) {
            // A template that already has a query gets the parameters as a continuation
            if (this@buildFromTemplate.contains("?")) {
                continuation(*queryParams.toTypedArray())
            } else {
                query(*queryParams.toTypedArray())
            }
        }
    }.build()
} catch (ex: MalformedUriTemplateException) {
    Log.e(this, ex)
    null
} catch (ex: PatternSyntaxException) {
    Log.d(this, "URL: $this")
    Log.e(this, ex)
    null
}
