package com.talnemex.v3.entities

/** The signed-in user's votes on movies. */
object MoviesVotesManager : VotesManager("movies")
