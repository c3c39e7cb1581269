package com.talnemex.cache

/** What the user told about the current profile: whether they are an adult (null: not asked yet). */
object ProfileCache {
    @Volatile
    var isAdult: Boolean? = null
        private set

    fun setAdult(adult: Boolean) {
        isAdult = adult
    }
}
