package com.talnemex.v3.dto

/** A page of the app that the server defines; [type] says which screen shows it. */
class PageDto(
    val id: String,
    val slug: String?,
    val name: String?,
    val type: String?,
    val main: Boolean?
)
