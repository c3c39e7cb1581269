package com.talnemex.v3.dto

/** The user's vote on a content: true for up, false for down, null for none. */
class VoteDto(val vote: Boolean?)
