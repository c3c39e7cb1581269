package com.talnemex.v3.entities

/** The page the app shows now (its id), as the page host reports it. */
object CurrentPageManager {
    var currentPage: String? = null
}
