/*
 * Activity that only hands ToolbarPageActivity the movie details page title.
 */
package com.talnemex.smartphone.screens.movieDetailsStub

import com.talnemex.smartphone.R
import com.talnemex.v3.activity.ToolbarPageActivity

class MovieDetailsStubActivity : ToolbarPageActivity(R.string.page_movie_details)
