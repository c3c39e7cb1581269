package com.talnemex.v3.entities

/** The signed-in user's favourite movies. */
object MoviesFavoritesManager : FavoritesManager("movies")
