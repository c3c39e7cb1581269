package com.talnemex.v3.entities

/** The signed-in user's votes on series. */
object SeriesVotesManager : VotesManager("series")
