package com.talnemex.v3.fragment

import com.talnemex.smartphone.R
import com.talnemex.v3.entities.MoviesFavoritesManager
import com.talnemex.v3.interactors.favorites.GetMoviesByIdsInteractor
import com.talnemex.v3.items.ShortMoviePosterItem

/** The user's favourite movies. */
class FavoriteMoviesFragment : FavoritesPageFragment<ShortMoviePosterItem>(
    MoviesFavoritesManager, GetMoviesByIdsInteractor(), R.string.page_favorite_movies
)
