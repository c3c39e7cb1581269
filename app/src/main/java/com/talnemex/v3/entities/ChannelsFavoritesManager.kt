package com.talnemex.v3.entities

/** The signed-in user's favourite channels. */
object ChannelsFavoritesManager : FavoritesManager("channels")
