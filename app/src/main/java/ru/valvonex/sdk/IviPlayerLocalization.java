/*
 * Immutable description of one localization: language code and title, display name, the qualities
 * it offers and an optional forced-subtitle track, all held in public final fields.
 */
package ru.valvonex.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;

/**
 * Локализация. Может определяться кодом языка, текстовым названием, набором доступных качеств а также дорожкой с принудительными субтитрами
 */
public final class IviPlayerLocalization {
	@Nullable
	public final String LangCode;

	@Nullable
	public final String Lang;

	@NonNull
	public final IviPlayerQuality[] Qualities;

	@Nullable
	public final IviPlayerTimedText ForcedTimedText;

	@Nullable
	public final String Name;

	public IviPlayerLocalization(@Nullable String langCode, @Nullable String lang, @Nullable String name, @NonNull IviPlayerQuality[] qualities, @Nullable IviPlayerTimedText forcedTimedText) {
		// The constructor asserts that qualities is not empty, while every other argument may be
		// null.
		Assert.assertFalse("ArrayUtils.isEmpty(qualities) : 4028818A545C3CC801545D3E6C6F0001", ArrayUtils.isEmpty(qualities));
		LangCode = langCode;
		Lang = lang;
		Name = name;
		Qualities = qualities;
		ForcedTimedText = forcedTimedText;
	}

	@Override public String toString() {
		// Shows the language title, which can be null.
		return Lang;
	}
}
