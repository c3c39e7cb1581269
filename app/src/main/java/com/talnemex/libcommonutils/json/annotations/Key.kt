/*
 * Runtime-visible parameter annotation naming the root key for CustomJSONConverterFactory's
 * wrapped request body.
 */
package com.talnemex.libcommonutils.json.annotations

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
@MustBeDocumented
annotation class Key(val value: String)
