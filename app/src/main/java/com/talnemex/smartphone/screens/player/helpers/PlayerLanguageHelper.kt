/*
 * Builds a display title for a player audio or subtitle track. Undetermined tracks get a string
 * resource chosen by track type. Other tracks try, in order: the language code as a display
 * language in the device locale, the part of the track name before the first hyphen, the raw track
 * name, and finally an empty string. The result is capitalized.
 */
package com.talnemex.smartphone.screens.player.helpers

import com.talnemex.app.TvApplication
import com.talnemex.coroutineplayer.R
import com.talnemex.eventbasedplayer.state.PlayerLanguage
import java.util.Locale

object PlayerLanguageHelper {

    fun getLanguageName(item: PlayerLanguage): String = when {
        item.isUndetermined -> getUndeterminedLanguageTitle(item)
        else -> getDeterminedLanguageTitle(item).capitalize()
    }

    private fun getDeterminedLanguageTitle(item: PlayerLanguage): String {
        return item.code
            ?.let { languageName ->
                Locale(languageName)
                    .displayLanguage
                    .takeIf(String::isNotBlank)
            }
            ?: item.trackName
                ?.split('-')
                ?.firstOrNull()
                ?.let { languageName ->
                    Locale(languageName)
                        .displayLanguage
                        .takeIf(String::isNotBlank)
                }
            ?: item.trackName
            ?: ""
    }

    private fun getUndeterminedLanguageTitle(item: PlayerLanguage): String {
        return TvApplication.instance.resources.getString(
            if (item.type == PlayerLanguage.Type.SUBTITLES) R.string.disable_cc
            else R.string.default_lang
        )
    }
}
