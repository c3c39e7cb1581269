package com.talnemex.utils

import android.content.Context
import rx.Single

/** The queries the user searched for, newest first, kept on the device, as suggestions for a new query. */
class SearchSuggestionsHelper(context: Context) {
    private val preferences = context.getSharedPreferences("search_suggestions", Context.MODE_PRIVATE)

    /** The kept queries that hold [query], ignoring case. */
    fun getSuggestions(query: String): Single<List<String>> = Single.fromCallable {
        queries().filter { it.contains(query.trim(), ignoreCase = true) }
    }

    /** Keeps [query] first among the last [MAX_QUERIES] queries. */
    fun addQuery(query: String) {
        val queries = (listOf(query.trim()) + queries().filterNot { it.equals(query.trim(), ignoreCase = true) }).take(MAX_QUERIES)
        preferences.edit().putString(KEY, queries.joinToString(SEPARATOR)).apply()
    }

    private fun queries(): List<String> = preferences.getString(KEY, null)?.split(SEPARATOR).orEmpty().filter { it.isNotEmpty() }

    private companion object {
        const val KEY = "queries"
        const val SEPARATOR = "\n"
        const val MAX_QUERIES = 10
    }
}
