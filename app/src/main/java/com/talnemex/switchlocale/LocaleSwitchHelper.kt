/*
 * Picks a locale to force on a Context and returns a context that uses it.
 * wrapContextWithLocaleIfNeeded asks getLocaleToOverride, which tries three sources in order.
 * First is a language saved by saveUserLanguage in the package's "_preferences" shared
 * preferences. Next is the process's starting language after a from/to replacement table, and last
 * the default_locale resource; the candidates are checked against the acceptable_locales array.
 * changeLocale then sets the JVM default and builds a configuration context, or on old platforms
 * updates the resources in place.
 */
package com.talnemex.switchlocale

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import java.util.Locale

object LocaleSwitchHelper {
    @JvmStatic
    fun wrapContextWithLocaleIfNeeded(context: Context): Context {
        // initialLanguage is read once when the object is initialized, so later Locale.setDefault
        // calls made by changeLocale do not change what is looked up here.
        val newLocale = getLocaleToOverride(context, initialLanguage)
        newLocale ?: return context
        return changeLocale(context, newLocale) ?: context
    }

    private val initialLanguage: String = Locale.getDefault().language

    @JvmStatic
    fun saveUserLanguage(value: String, context: Context) {
        context
                .getString(R.string.switch_language)
                .let { setPreferenceString(it, value, context) }
    }

    fun hasAcceptableLocales(context: Context): Boolean {
        // True only when the array has at least one entry, because getAcceptableLocales turns an
        // empty array into null.
        return getAcceptableLocales(context) != null
    }

    fun getAcceptableLocales(context: Context): List<String>? {
        return context.resources.getStringArray(R.array.acceptable_locales)?.takeIf { it.isNotEmpty() }?.toList()
    }

    private fun changeLocale(context: Context, newLocale: Locale): Context {
        var ctx = context
        // This changes the default locale for the whole process, not only for the returned
        // context.
        Locale.setDefault(newLocale)

        // From API 24 the LocaleList default is replaced too, so list-based lookups agree with the
        // single locale; from API 17 a new configuration context is created instead of touching
        // the original.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val config = Configuration()
            config.setLocale(newLocale)

            val localeList = LocaleList(newLocale)
            LocaleList.setDefault(localeList)
            config.setLocales(localeList)

            ctx = context.createConfigurationContext(config)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val config = Configuration()
            config.setLocale(newLocale)

            ctx = context.createConfigurationContext(config)
        } else {
            // Below API 17 the shared Resources configuration is mutated in place and the original
            // context is returned unchanged.
            val res = context.resources
            val config = res.configuration
            config.locale = newLocale
            res.updateConfiguration(config, res.displayMetrics)
        }

        return ctx
    }

    private fun getLocaleToOverride(context: Context, currentLanguage: String): Locale? {
        val defaultLocale = context.getString(R.string.default_locale)
        // default_locale, when non-empty, is added to the accepted set so it always passes the
        // filter; with an empty array and default "en" the set is just {"en"}.
        val acceptedLocales = context.resources.getStringArray(R.array.acceptable_locales).toSet() +
                if (defaultLocale.isNullOrEmpty()) emptySet<String>() else setOf(defaultLocale)

        val savedLanguage = context
                .resources
                .getString(R.string.switch_language)
                .let { getPreferenceString(context, it, "") }

        // A saved language wins only if accepted; isAccepted matches by substring, so "en" is
        // accepted by an entry like "en-rUS". Otherwise the choice falls through to the starting
        // language.
        if (savedLanguage.isNotEmpty() && savedLanguage.isAccepted(acceptedLocales)) {
            return Locale(savedLanguage)
        }

        val replaceLanguages = buildLanguagesReplaceMap(context).takeIf { it.isNotEmpty() }
        // Languages not in the table pass through unchanged; with from ["uk"] and to ["ru"], a
        // starting language "uk" is checked as "ru".
        val replacedLanguage = replaceLanguages?.get(currentLanguage) ?: currentLanguage

        return when {
            replacedLanguage.isAccepted(acceptedLocales) -> Locale(replacedLanguage)
            !defaultLocale.isNullOrEmpty() -> Locale(defaultLocale)
            else -> null
        }
    }

    // An empty set of accepted languages accepts any language
    private fun String.isAccepted(acceptedLanguages: Set<String>): Boolean =
            acceptedLanguages.takeIf { it.isNotEmpty() }?.any { it.contains(this) } ?: true

    /**
     * A stored value of another type throws ClassCastException, which is mapped to the default.
     */
    private fun getPreferenceString(context: Context, key: String, def: String): String = try {
        getSharedPreferences(context).getString(key, def)!!
    } catch (ex: ClassCastException) {
        def
    }

    private fun setPreferenceString(key: String, value: String, context: Context) {
        // An empty key or value is ignored, so saving "" never clears a saved language; commit
        // writes synchronously.
        if (key.isNotEmpty() && !TextUtils.isEmpty(value)) {
            getSharedPreferences(context).edit().putString(key, value).commit()
        }
    }

    private fun getSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    private fun buildLanguagesReplaceMap(context: Context): Map<String, String> {
        val fromLanguages = context.resources.getStringArray(R.array.replace_language_from)
        val toLanguages = context.resources.getStringArray(R.array.replace_language_to)

        // zip pairs entries by index and drops the extra tail of the longer array; a repeated
        // from-language keeps its last pair.
        return fromLanguages.zip(toLanguages).toMap()
    }
}
