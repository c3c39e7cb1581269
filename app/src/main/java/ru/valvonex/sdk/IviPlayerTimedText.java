/*
 * Holds one timed-text entry as a language code, a language name and a description, all of which
 * may be null; toString returns the language name, so any list showing these objects displays it.
 * NONE is built once, when the class first loads, with its label taken from the application
 * context that EventBus provides; if EventBus has no instance then, NONE's Lang and Description
 * stay null.
 */
package ru.valvonex.sdk;

import android.content.Context;

import androidx.annotation.Nullable;

import ru.valvonex.tools.EventBus;

/**
 * Locale information.
 */
public final class IviPlayerTimedText {

    private static Context getApplicationContext() {
        final EventBus eventBus = EventBus.getInst();
        return eventBus != null ? eventBus.getApplicationContext() : null;
    }

    public static final IviPlayerTimedText NONE;

    static {
        final Context context = getApplicationContext();
        final String noneValue = context != null ? context.getString(R.string.none_value) : null;
        NONE = new IviPlayerTimedText(null, noneValue, noneValue);
    }

    @Nullable
    public final String LangCode;
    @Nullable
    public final String Lang;
    @Nullable
    public final String Description;

    public IviPlayerTimedText(@Nullable String langCode, @Nullable String lang, @Nullable String description) {
        LangCode = langCode;
        Lang = lang;
        Description = description;
    }

    @Override
    public String toString() {
        return Lang;
    }
}
